// Stands in for the Velocity proxy itself: loads plugins/*.jar, fires events and reads console lines.
package stub.velocity;

import com.google.gson.Gson;
import com.google.inject.Guice;
import com.velocitypowered.api.command.*;
import com.velocitypowered.api.event.*;
import com.velocitypowered.api.event.connection.*;
import com.velocitypowered.api.event.player.*;
import com.velocitypowered.api.event.proxy.*;
import com.velocitypowered.api.plugin.*;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.*;
import com.velocitypowered.api.proxy.server.*;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.jar.JarFile;
import java.util.logging.LogManager;
import java.util.stream.Stream;

import net.kyori.adventure.audience.*;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.slf4j.LoggerFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Main implements ProxyServer, ForwardingAudience, PluginManager, EventManager, CommandManager {
    private final InetSocketAddress bound;
    private volatile boolean stopping;
    private final Map<String, Server> servers = new ConcurrentHashMap<>();
    private final Map<UUID, Client> players = new ConcurrentHashMap<>();
    private final List<PluginContainer> plugins = new CopyOnWriteArrayList<>();
    private final List<Sub> subs = new CopyOnWriteArrayList<>();
    private final ConsoleCommandSource console = new ConsoleCommandSource() {
        public boolean hasPermission(String permission) { return true; }
        public void sendMessage(Identity source, Component message, MessageType type) { say("console", plain(message)); }
    };

    private Main(InetSocketAddress bound) {
        this.bound = bound;
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8));
        System.setErr(System.out);
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(("handlers=java.util.logging.ConsoleHandler\n"
                + "java.util.logging.ConsoleHandler.encoding=UTF-8\njava.util.logging.SimpleFormatter.format=[%4$s] [%3$s] %5$s%6$s%n").getBytes(UTF_8)));
        run(args, System.in);
        System.exit(0);
    }

    public static void run(String[] args, InputStream in) throws Exception {
        Main proxy = new Main(address(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            proxy.registerServer(new ServerInfo(pair[0], address(pair[1])));
        }
        proxy.loadPlugins(Files.createDirectories(Path.of("plugins")));
        proxy.fire(new ProxyInitializeEvent());
        if (!proxy.stopping) {
            System.out.println("Done");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, UTF_8));
        for (String line; !proxy.stopping && (line = reader.readLine()) != null && !line.trim().equals("end"); ) {
            try {
                proxy.console(line.trim());
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        proxy.fire(new ProxyShutdownEvent());
        System.out.println("Stopped");
    }

    private static InetSocketAddress address(String text) {
        int i = text.lastIndexOf(':');
        return new InetSocketAddress(text.substring(0, i), Integer.parseInt(text.substring(i + 1)));
    }

    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component).replaceAll("§.", "");
    }

    private static void say(String receiver, String text) {
        System.out.println("[" + receiver + "] " + text);
    }

    private void console(String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "connect" -> connect(words[1], words[2]);
            case "disconnect" -> Optional.ofNullable(players.get(uuid(words[1]))).ifPresent(Client::quit);
            case "servers" -> System.out.println("servers: " + new TreeSet<>(servers.keySet()));
            case "complete" -> System.out.println("completions: []");
            default -> executeAsync(console, line);
        }
    }

    private void connect(String name, String serverName) {
        Client client = players.get(uuid(name));
        if (client == null) {
            client = new Client(name);
            fire(new PreLoginEvent(name));
            // The login result is never read, so no listener can refuse a login here, while
            // Velocity disconnects a player whose login is denied.
            fire(new LoginEvent(client));
            players.put(client.id, client);
            fire(new PostLoginEvent(client));
        }
        Server server = servers.get(serverName);
        client.move(server != null ? server : new Server(new ServerInfo(serverName, null)), false);
    }

    private void loadPlugins(Path dir) throws Exception {
        Map<String, Desc> found = new LinkedHashMap<>();
        for (Path jar : Files.list(dir).filter(p -> p.toString().endsWith(".jar")).sorted().toList()) {
            try (JarFile file = new JarFile(jar.toFile())) {
                var entry = file.getEntry("velocity-plugin.json");
                if (entry != null) {
                    Desc desc = new Gson().fromJson(new InputStreamReader(file.getInputStream(entry), UTF_8), Desc.class);
                    desc.url = jar.toUri().toURL();
                    found.put(desc.id, desc);
                }
            }
        }
        found.values().forEach(desc -> enable(found, desc));
    }

    // After its dependencies; its class loader also finds their classes.
    private void enable(Map<String, Desc> found, Desc desc) {
        if (desc.loader != null) {
            return;
        }
        List<ClassLoader> deps = new ArrayList<>();
        desc.loader = new URLClassLoader(new URL[]{desc.url}, Main.class.getClassLoader()) {
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                for (ClassLoader dep : deps) {
                    try {
                        return dep.loadClass(name);
                    } catch (ClassNotFoundException ignored) {
                    }
                }
                return super.findClass(name);
            }
        };
        for (Map<String, Object> dep : desc.dependencies) {
            Desc other = found.get(String.valueOf(dep.get("id")));
            if (other != null) {
                enable(found, other);
                deps.add(other.loader);
            }
        }
        try {
            Class<?> main = desc.loader.loadClass(desc.main);
            desc.instance = Guice.createInjector(binder -> {
                binder.bind(org.slf4j.Logger.class).toInstance(LoggerFactory.getLogger(desc.id));
                binder.bind(ProxyServer.class).toInstance(this);
                binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(Path.of("plugins", desc.id));
            }).getInstance(main);
            plugins.add(desc);
            register(desc.instance, desc.instance);
        } catch (Throwable e) {
            System.out.println("[ERROR] can't load plugin " + desc.id);
            e.printStackTrace(System.out);
        }
    }

    /**
     * Handlers run synchronously on the caller's thread, sorted by PostOrder, and a failing
     * handler is only printed, whereas Velocity's event manager fires asynchronously and hands
     * back a future.
     */
    private void fire(Object event) {
        subs.stream().filter(s -> s.method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(s -> s.method.getAnnotation(Subscribe.class).order()))
                .forEach(s -> {
                    try {
                        s.method.invoke(s.listener, event);
                    } catch (ReflectiveOperationException e) {
                        (e.getCause() != null ? e.getCause() : e).printStackTrace(System.out);
                    }
                });
    }

    public void register(Object plugin, Object listener) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                subs.add(new Sub(listener, method));
            }
        }
    }

    /**
     * This only echoes the line and completes with false, with no command looked up or run, while
     * Velocity dispatches to registered commands.
     */
    public CompletableFuture<Boolean> executeAsync(CommandSource source, String cmdLine) {
        say(source instanceof Player p ? p.getUsername() : "console", "issued: " + cmdLine);
        return CompletableFuture.completedFuture(false);
    }

    public RegisteredServer registerServer(ServerInfo info) { return servers.compute(info.getName(), (name, old) -> new Server(info)); }
    public void unregisterServer(ServerInfo info) { servers.remove(info.getName()); }
    /**
     * This only sets a flag that the console loop checks before each read, so a call made while
     * the loop waits for input takes effect only after one more line is read and run, whereas
     * Velocity begins shutting down at once.
     */
    public void shutdown() { stopping = true; }
    public Collection<PluginContainer> getPlugins() { return List.copyOf(plugins); }
    public Optional<Player> getPlayer(UUID uuid) { return Optional.ofNullable(players.get(uuid)); }
    public Collection<Player> getAllPlayers() { return List.copyOf(players.values()); }
    public Optional<RegisteredServer> getServer(String name) { return Optional.ofNullable(servers.get(name)); }
    public ConsoleCommandSource getConsoleCommandSource() { return console; }
    public PluginManager getPluginManager() { return this; }
    public EventManager getEventManager() { return this; }
    public CommandManager getCommandManager() { return this; }
    public InetSocketAddress getBoundAddress() { return bound; }

    public Iterable<? extends Audience> audiences() { return Stream.concat(players.values().stream(), Stream.of(console)).toList(); }

    private record Sub(Object listener, Method method) { }

    private static final class Desc implements PluginContainer, PluginDescription {
        String id, name, main;
        List<Map<String, Object>> dependencies = List.of();
        transient URL url;
        transient ClassLoader loader;
        transient Object instance;

        public PluginDescription getDescription() { return this; }
        public Optional<?> getInstance() { return Optional.ofNullable(instance); }
        public Optional<String> getName() { return Optional.ofNullable(name); }
    }

    private final class Server implements RegisteredServer, ServerConnection, ForwardingAudience {
        private final ServerInfo info;

        Server(ServerInfo info) {
            this.info = info;
        }

        public ServerInfo getServerInfo() { return info; }
        public RegisteredServer getServer() { return this; }

        public Iterable<? extends Audience> audiences() {
            return players.values().stream().filter(p -> p.server != null && p.server.info.getName().equals(info.getName())).toList();
        }
    }

    private final class Client implements Player {
        private final String name;
        private final UUID id;
        private Server server;

        Client(String name) {
            this.name = name;
            this.id = uuid(name);
        }

        void move(Server target, boolean announce) {
            // The pre-connect result is not read, so the player always lands on target, whereas
            // Velocity follows a result that a listener changes.
            fire(new ServerPreConnectEvent(this, target));
            server = target;
            if (announce) {
                say(name, "moved to: " + target.info.getName());
            }
            fire(new ServerPostConnectEvent(this));
        }

        void quit() {
            if (players.remove(id, this)) {
                fire(new DisconnectEvent(this));
            }
        }

        public UUID getUniqueId() { return id; }
        public String getUsername() { return name; }
        public Optional<ServerConnection> getCurrentServer() { return Optional.ofNullable(server); }
        public boolean hasPermission(String permission) { return false; }
        public void sendMessage(Identity source, Component message, MessageType type) { say(name, plain(message)); }
        /**
         * fireAndForget moves the player at once on the calling thread, firing both connect events
         * with no real connection, while Velocity connects asynchronously.
         */
        public ConnectionRequestBuilder createConnectionRequest(RegisteredServer target) { return () -> move((Server) target, true); }

        /**
         * Velocity closes the player's connection, while here the reason is printed and the player
         * is dropped from the map with DisconnectEvent fired synchronously.
         */
        public void disconnect(Component reason) {
            say(name, "kicked: " + plain(reason));
            quit();
        }
    }
}
