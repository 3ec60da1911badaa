// Stands in for a Bukkit server: loads plugins/*.jar, runs console lines from stdin on its main thread.
package stub.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Main implements Server, PluginManager, BukkitScheduler, ServicesManager, ConsoleCommandSender {
    private record Handle(Object listener, Method method) {
    }

    private record Service(Class<?> type, Object provider, ServicePriority priority) {
    }

    private final Logger log = Logger.getLogger("Server");
    private final String ip;
    private final int port;
    private final List<Loader> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, User> players = new ConcurrentHashMap<>();
    private final List<Handle> handlers = new CopyOnWriteArrayList<>();
    private final List<Service> services = new CopyOnWriteArrayList<>();
    private final BlockingQueue<String> console = new LinkedBlockingQueue<>();
    private final ExecutorService main = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public Main(String address) {
        ip = address.substring(0, address.lastIndexOf(':'));
        port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
    }

    public static void main(String[] args) throws Exception {
        new Main(args.length > 0 ? args[0] : "127.0.0.1:25565").run();
        System.exit(0);
    }

    static void print(String receiver, String text) {
        System.out.println("[" + receiver + "] " + text.replaceAll("§.", ""));
    }

    /** Runs the server until `stop` (or the end of stdin, or shutdown()). */
    public void run() throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        System.setOut(out);
        System.setErr(out);
        Logger root = Logger.getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                StringWriter w = new StringWriter();
                w.write("[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + new SimpleFormatter().formatMessage(r));
                if (r.getThrown() != null) {
                    w.write(System.lineSeparator());
                    r.getThrown().printStackTrace(new PrintWriter(w));
                }
                System.out.println(w.toString().stripTrailing());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = in.readLine()) != null; ) console.add(line);
            } catch (Exception ignored) {
            }
            console.add("stop");
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        main.submit(this::start).get();
        for (String line; !(line = console.take()).strip().equals("stop"); ) {
            String l = line;
            if (!l.isBlank()) main.execute(() -> safe(() -> line(l)));
        }
        main.submit(() -> {
            for (int i = plugins.size() - 1; i >= 0; i--) {
                Loader l = plugins.get(i);
                if (!l.enabled) continue;
                log.info("Disabling " + l.name);
                l.enabled = false;
                safe(l.plugin::onDisable);
            }
        }).get();
        System.out.println("Stopped");
        main.shutdownNow();
        pool.shutdownNow();
    }

    private void start() {
        File[] jars = new File("plugins").listFiles((d, n) -> n.endsWith(".jar"));
        List<Loader> todo = new ArrayList<>();
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                todo.add(new Loader(jar, plugins));
            } catch (Exception e) {
                log.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
        todo.sort(Comparator.comparing(l -> l.name));
        while (!todo.isEmpty()) {
            Loader next = todo.stream().filter(l -> todo.stream().noneMatch(t -> l.depend.contains(t.name)
                    || l.softdepend.contains(t.name))).findFirst().orElse(todo.get(0));
            todo.remove(next);
            if (next.depend.stream().allMatch(this::isLoaded)) plugins.add(next);
            else log.severe("Could not load " + next.name + ": unknown dependency " + next.depend);
        }
        for (Loader l : plugins) {
            log.info("Loading " + l.name);
            safe(() -> {
                l.plugin = (JavaPlugin) l.loadClass(l.main).getDeclaredConstructor().newInstance();
                commands.putAll(l.commands);
                l.plugin.onLoad();
            });
        }
        for (Loader l : plugins) {
            if (l.plugin == null) continue;
            log.info("Enabling " + l.name);
            l.enabled = true;
            l.enabled = safe(l.plugin::onEnable);
        }
        System.out.println("Done");
    }

    private boolean isLoaded(String name) {
        return plugins.stream().anyMatch(l -> l.name.equals(name));
    }

    private interface Task {
        void run() throws Throwable;
    }

    private boolean safe(Task task) {
        try {
            task.run();
            return true;
        } catch (Throwable t) {
            log.log(Level.SEVERE, "Error: " + t, t instanceof InvocationTargetException ? t.getCause() : t);
            return false;
        }
    }

    private void line(String line) {
        String[] w = line.split(" ", 2);
        String rest = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "join" -> {
                User user = new User(rest);
                players.put(rest, user);
                callEvent(new PlayerJoinEvent(user));
            }
            case "quit" -> players.remove(rest);
            case "as" -> {
                String[] a = rest.split(" ", 2);
                User user = players.get(a[0]);
                if (user == null) System.out.println("no such player: " + a[0]);
                else dispatchCommand(user, a.length > 1 ? a[1] : "");
            }
            case "complete" -> System.out.println("completions: " + complete(rest));
            default -> dispatchCommand(this, line);
        }
    }

    private List<String> complete(String line) {
        String[] w = line.split(" ", -1);
        String last = w[w.length - 1].toLowerCase();
        if (w.length == 1) return commands.keySet().stream().filter(n -> n.startsWith(last)).sorted().toList();
        PluginCommand c = commands.get(w[0].toLowerCase());
        if (c == null) return List.of();
        TabCompleter t = c.getTabCompleter() != null ? c.getTabCompleter()
                : c.getExecutor() instanceof TabCompleter e ? e : null;
        List<String> r = t == null ? null : t.onTabComplete(this, c, w[0], Arrays.copyOfRange(w, 1, w.length));
        return r != null ? r : players.keySet().stream()
                .filter(n -> n.toLowerCase().startsWith(last)).sorted(String.CASE_INSENSITIVE_ORDER).toList();
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] w = commandLine.split(" ");
        PluginCommand c = commands.get(w[0].toLowerCase());
        // An unknown command only prints an issued line and returns false, whereas the Bukkit
        // server tells the sender the command is unknown.
        if (c == null || c.getExecutor() == null) {
            print(sender.getName(), "issued: " + commandLine);
            return false;
        }
        boolean[] done = new boolean[1];
        // No permission or plugin-enabled check precedes the executor. An executor exception is
        // logged and gives false, and a false result sends no usage message. Bukkit checks both,
        // wraps the exception in CommandException and sends the usage message on false.
        safe(() -> done[0] = c.getExecutor().onCommand(sender, c, w[0], Arrays.copyOfRange(w, 1, w.length)));
        return done[0];
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return players.getOrDefault(name, new User(name));
    }

    @Override
    public void shutdown() {
        console.add("stop");
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) {
                m.setAccessible(true);
                // Handlers run in registration order and ignoreCancelled has no effect. Bukkit
                // orders them by priority and skips cancelled events for handlers that ask it to.
                handlers.add(new Handle(listener, m));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Events may be called from any thread here, whereas Bukkit throws IllegalStateException
        // for a synchronous event called off the main thread.
        for (Handle h : handlers) {
            if (h.method.getParameterTypes()[0].isInstance(event)) safe(() -> h.method.invoke(h.listener, event));
        }
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return plugins.stream().anyMatch(l -> l.enabled && l.name.equals(name));
    }

    @Override
    public void runTask(Plugin plugin, Runnable task) {
        // The plugin argument is ignored, so a disabled plugin can still schedule, and no task
        // handle is returned. Bukkit throws IllegalPluginAccessException for a disabled plugin and
        // returns a BukkitTask.
        main.execute(() -> safe(task::run));
    }

    @Override
    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        pool.execute(() -> safe(task::run));
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        services.add(new Service(service, provider, priority));
    }

    @Override
    public void unregister(Object provider) {
        services.removeIf(s -> s.provider == provider);
    }

    @Override
    public <T> T load(Class<T> service) {
        return services.stream().filter(s -> s.type == service).max(Comparator.comparing(Service::priority))
                .map(s -> service.cast(s.provider)).orElse(null);
    }

    @Override
    public void sendMessage(String message) {
        print("console", message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public String getName() {
        return "console";
    }
}
