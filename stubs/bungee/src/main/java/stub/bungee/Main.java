// Stands in for the BungeeCord proxy itself: runs plugins/*.jar through the real PluginManager and reads console lines.
package stub.bungee;

import com.google.gson.Gson;

import java.io.*;
import java.lang.reflect.*;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BiFunction;
import java.util.logging.*;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.*;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.plugin.*;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.protocol.ProtocolConstants;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Main extends ProxyServer {
    private final Gson gson = new Gson(); // Adventure's BungeeAudiences injects its serializers into this field
    private final Logger logger = Logger.getLogger("Proxy");
    private final Map<String, ServerInfo> servers = new ConcurrentHashMap<>();
    private final Map<UUID, User> users = new ConcurrentHashMap<>();
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final TaskScheduler scheduler = new Tasks();
    private final PluginManager plugins;
    private final ProxyConfig config;
    private volatile boolean stopping;
    private final CommandSender console = fake(CommandSender.class, (m, a) -> switch (m) {
        case "getName" -> "console";
        case "hasPermission" -> true;
        case "sendMessage" -> say("console", plain(a));
        default -> null;
    });

    private Main(String[] args) throws ReflectiveOperationException {
        setInstance(this);
        String[] bound = args[0].split(":");
        ListenerInfo listener = new ListenerInfo(new InetSocketAddress(bound[0], Integer.parseInt(bound[1])), "", 1, 1, List.of(), false, Map.of(), "", false, false, 0, false);
        config = fake(ProxyConfig.class, (m, a) -> m.equals("getListeners") ? List.of(listener) : null);
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("[=:]");
            servers.put(pair[0], constructServerInfo(pair[0], new InetSocketAddress(pair[1], Integer.parseInt(pair[2])), pair[0], false));
        }
        plugins = new PluginManager(this);
        // Every command line a sender dispatches reaches Issued, which prints it before the owning command (if any) runs.
        Field map = PluginManager.class.getDeclaredField("commandMap");
        map.setAccessible(true);
        // Lookups never give null here, so dispatchCommand handles any name as a command and
        // returns true. With BungeeCord's own map, an unknown name gives null and dispatchCommand
        // returns false.
        map.set(plugins, new HashMap<String, Command>() {
            @Override
            public Command get(Object key) {
                return new Issued((String) key, super.get(key));
            }
        });
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8));
        System.setErr(System.out);
        Logger root = Logger.getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(new Handler() {
            public void publish(LogRecord r) {
                String m = new SimpleFormatter().formatMessage(r);
                StringWriter w = new StringWriter();
                if (r.getThrown() != null) r.getThrown().printStackTrace(new PrintWriter(w.append('\n')));
                // A plug-in's logger already starts the message with [its name].
                System.out.println("[" + r.getLevel() + "] " + (m.startsWith("[") ? "" : "[" + r.getLoggerName() + "] ") + m + w.toString().stripTrailing());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        new Main(args).run(System.in);
        System.exit(0);
    }

    /** Runs the proxy until `end`, stop() or the end of the input. */
    public void run(InputStream in) throws InterruptedException {
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("end");
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        File folder = getPluginsFolder();
        folder.mkdirs();
        plugins.detectPlugins(folder);
        plugins.loadPlugins();
        plugins.enablePlugins();
        if (!stopping) System.out.println("Done");
        for (String line; !(line = lines.take()).trim().equals("end"); ) {
            try {
                console(line);
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "Console line failed: " + line, e);
            }
        }
        List<Plugin> all = new ArrayList<>(plugins.getPlugins());
        Collections.reverse(all);
        for (Plugin plugin : all) {
            try {
                plugin.onDisable();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), e);
            }
        }
        System.out.println("Stopped");
    }

    private void console(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "connect" -> connect(words[1], words[2]);
            case "disconnect" -> Optional.ofNullable(users.get(uuid(words[1]))).ifPresent(User::quit);
            case "servers" -> System.out.println("servers: " + new TreeSet<>(servers.keySet()));
            case "complete" -> {
                List<String> found = new ArrayList<>();
                plugins.dispatchCommand(console, line.substring(line.indexOf("complete ") + 9), found);
                System.out.println("completions: " + found);
            }
            default -> plugins.dispatchCommand(console, line.trim());
        }
    }

    private void connect(String name, String server) {
        ServerInfo info = servers.get(server);
        info = info != null ? info : constructServerInfo(server, (SocketAddress) null, server, false);
        User user = users.get(uuid(name));
        if (user == null) {
            user = new User(name);
            plugins.callEvent(new PreLoginEvent(user.connection, (e, t) -> { }));
            plugins.callEvent(new LoginEvent(user.connection, (e, t) -> { }));
            users.put(user.id, user);
            info = plugins.callEvent(new PostLoginEvent(user.player, info, (e, t) -> { })).getTarget();
        }
        user.move(info, ServerConnectEvent.Reason.JOIN_PROXY);
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }

    static Object say(String receiver, String text) {
        System.out.println("[" + receiver + "] " + text);
        return null;
    }

    static String plain(Object[] args) {
        StringBuilder text = new StringBuilder();
        for (Object arg : args) {
            if (arg instanceof BaseComponent[] parts) text.append(BaseComponent.toPlainText(parts));
            if (arg instanceof BaseComponent part) text.append(part.toPlainText());
            if (arg instanceof String s) text.append(s);
        }
        return text.toString().replaceAll("§.", "");
    }

    /** An interface answered by name: equals/hashCode by identity, unanswered members give null, false or 0. */
    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(Main.class.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            Object r = switch (m.getName()) {
                case "equals" -> p == a[0];
                case "hashCode" -> System.identityHashCode(p);
                default -> answer.apply(m.getName(), a == null ? new Object[0] : a);
            };
            Class<?> t = m.getReturnType();
            return r != null || !t.isPrimitive() || t == void.class ? r : Array.get(Array.newInstance(t, 1), 0);
        });
    }

    /** A player connected through this proxy; it has no permissions. */
    private final class User {
        final String name;
        final UUID id;
        final ProxiedPlayer player = fake(ProxiedPlayer.class, this::answer);
        final PendingConnection connection = fake(PendingConnection.class, this::answer);
        volatile Server server;

        User(String name) {
            this.name = name;
            this.id = uuid(name);
        }

        Object answer(String method, Object[] a) {
            return switch (method) {
                case "getName", "getDisplayName", "toString" -> name;
                case "getUniqueId" -> id;
                case "getServer" -> server;
                case "getPendingConnection" -> connection;
                case "getVersion" -> getProtocolVersion();
                case "isConnected" -> users.containsKey(id);
                case "sendMessage" -> say(name, plain(a));
                case "connect" -> {
                    move((ServerInfo) a[0], ServerConnectEvent.Reason.PLUGIN);
                    yield null;
                }
                case "disconnect" -> {
                    say(name, "kicked: " + plain(a));
                    quit();
                    yield null;
                }
                default -> null;
            };
        }

        void move(ServerInfo target, ServerConnectEvent.Reason reason) {
            ServerConnectEvent connect = plugins.callEvent(new ServerConnectEvent(player, target, reason, null));
            if (connect.isCancelled()) return;
            ServerInfo to = connect.getTarget();
            Server link = fake(Server.class, (m, a) -> m.equals("getInfo") ? to : null);
            plugins.callEvent(new ServerConnectedEvent(player, link));
            Server from = server;
            server = link;
            say(name, "moved to: " + to.getName());
            plugins.callEvent(new ServerSwitchEvent(player, from == null ? null : from.getInfo()));
        }

        void quit() {
            if (!users.containsKey(id)) return;
            plugins.callEvent(new PlayerDisconnectEvent(player));
            users.remove(id);
        }
    }

    /** What the command map gives for a name: prints the issued line, then runs the owning command if the sender may. */
    private final class Issued extends Command implements TabExecutor {
        private final Command owner;

        Issued(String name, Command owner) {
            super(name);
            this.owner = owner;
        }

        @Override
        public void execute(CommandSender sender, String[] args) {
            say(sender.getName(), "issued: " + String.join(" ", getName(), String.join(" ", args)).trim());
            if (owner == null) return;
            if (owner.hasPermission(sender)) owner.execute(sender, args);
            else sender.sendMessage(owner.getPermissionMessage() != null ? owner.getPermissionMessage() : getTranslation("no_permission"));
        }

        @Override
        public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
            return owner instanceof TabExecutor tab && owner.hasPermission(sender) ? tab.onTabComplete(sender, args) : List.of();
        }
    }

    public String getName() { return "stub-bungee"; }
    public String getVersion() { return "1.21-R0.4"; }
    /**
     * Returns the key unchanged and ignores the arguments, whereas BungeeCord looks the key up in
     * its message bundle and formats the arguments into it.
     */
    public String getTranslation(String name, Object... args) { return name; }
    public Logger getLogger() { return logger; }
    public Collection<ProxiedPlayer> getPlayers() { return users.values().stream().map(u -> u.player).toList(); }
    public ProxiedPlayer getPlayer(String name) { return getPlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    public ProxiedPlayer getPlayer(UUID uuid) { User user = users.get(uuid); return user == null ? null : user.player; }
    public Map<String, ServerInfo> getServers() { return servers; }
    public ServerInfo getServerInfo(String name) { return servers.get(name); }
    public PluginManager getPluginManager() { return plugins; }
    /**
     * The adapter and the reconnect handler are always null and their setters ignore the argument,
     * whereas BungeeCord keeps what is set.
     */
    public ConfigurationAdapter getConfigurationAdapter() { return null; }
    public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    public ReconnectHandler getReconnectHandler() { return null; }
    public void setReconnectHandler(ReconnectHandler handler) { }
    public void stop() { stop(""); }
    /**
     * The reason is ignored and no player is disconnected, whereas BungeeCord disconnects every
     * player with the reason before shutting down.
     */
    public void stop(String reason) { stopping = true; lines.add("end"); }
    /**
     * Channels are not recorded, so getChannels stays empty, whereas BungeeCord keeps the
     * registered channels.
     */
    public void registerChannel(String channel) { }
    public void unregisterChannel(String channel) { }
    public Collection<String> getChannels() { return List.of(); }
    public String getGameVersion() { return "1.21"; }
    public int getProtocolVersion() { return ProtocolConstants.MINECRAFT_1_21; }
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return constructServerInfo(name, (SocketAddress) address, motd, restricted); }

    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return fake(ServerInfo.class, (m, a) -> switch (m) {
            case "getName", "toString" -> name;
            case "getAddress", "getSocketAddress" -> address;
            case "getMotd" -> motd;
            case "isRestricted" -> restricted;
            default -> null;
        });
    }

    public CommandSender getConsole() { return console; }
    public File getPluginsFolder() { return new File("plugins"); }
    public TaskScheduler getScheduler() { return scheduler; }
    public int getOnlineCount() { return users.size(); }
    /**
     * Broadcasts are dropped here, whereas BungeeCord sends them to the console and to every
     * player.
     */
    public void broadcast(String message) { }
    public void broadcast(BaseComponent... message) { }
    public void broadcast(BaseComponent message) { }
    public Collection<String> getDisabledCommands() { return List.of(); }
    public ProxyConfig getConfig() { return config; }
    /**
     * Always null, whereas BungeeCord returns a collection, possibly empty, of the players
     * matching the name.
     */
    public Collection<ProxiedPlayer> matchPlayer(String match) { return null; }
    /**
     * Both this and unsafe give null, whereas BungeeCord returns a new title and its Unsafe
     * instance respectively.
     */
    public Title createTitle() { return null; }
    public Unsafe unsafe() { return null; }
}
