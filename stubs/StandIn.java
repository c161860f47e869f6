// This is a stand-in, for local runs and tests only, for the three servers the MIDlet talks to:
// the helper's own web server (HTTP at the JAD's `gate`), its sign-in check, and the game server (TCP).
// It computes its answers from what it is sent.
//
// Run: java stubs/StandIn.java [--http PORT] [--game PORT] [--ext EXT] [--accounts a:pw,b:pw]
//      [--version TEXT] [--maintenance] [--captcha] [--quiz TEXT] [--drop-after MS]
// Both servers bind to 127.0.0.1 only. Every log line goes to stdout (UTF-8).
// Non-ASCII texts are written as unicode escapes so the file compiles the same under any locale.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StandIn {
    static final Map<String, String> accounts = new LinkedHashMap<>();
    static final Map<String, String> sessions = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();
    static String ext = ".page", version = "1.0.0", quiz = null;
    static boolean maintenance = false, captcha = false;
    static long dropAfter = -1;
    static int gamePort;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        int httpPort = 18080, gameWanted = 18081;
        String accountList = "alice:secret1,bob:secret2";
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--maintenance")) {
                maintenance = true;
            } else if (a.equals("--captcha")) {
                captcha = true;
            } else if (i + 1 < args.length && a.startsWith("--")) {
                String v = args[++i];
                switch (a) {
                    case "--http": httpPort = Integer.parseInt(v); break;
                    case "--game": gameWanted = Integer.parseInt(v); break;
                    case "--ext": ext = v; break;
                    case "--accounts": accountList = v; break;
                    case "--version": version = v; break;
                    case "--quiz": quiz = v; break;
                    case "--drop-after": dropAfter = Long.parseLong(v); break;
                    default: usage(a);
                }
            } else {
                usage(a);
            }
        }
        for (String pair : accountList.split(",")) {
            int c = pair.indexOf(':');
            if (c > 0) {
                accounts.put(pair.substring(0, c), pair.substring(c + 1));
            }
        }
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        ServerSocket game = new ServerSocket(gameWanted, 50, loopback);
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", StandIn::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        gamePort = game.getLocalPort();
        start(() -> acceptLoop(game), "game-accept");
        log("ready http=" + http.getAddress().getPort() + " game=" + gamePort);
    }

    static void usage(String bad) {
        System.err.println("unknown or incomplete option: " + bad);
        System.exit(2);
    }

    static void start(Runnable task, String name) {
        Thread t = new Thread(task, name);
        t.setDaemon(false);
        t.start();
    }

    static void log(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    static byte[] utf(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean get = ex.getRequestMethod().equals("GET"), post = ex.getRequestMethod().equals("POST");
        String[] seg = path.split("/");
        byte[] reply = null;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (get && path.equals("/auxiliary/verify" + ext)) {
                reply = utf(verify(query(ex.getRequestURI().getRawQuery())));
            } else if ((get || post) && seg.length == 6 && path.startsWith("/auxiliary/login/")
                    && seg[3].contains("-v")) {
                reply = login(seg[5], body);
            } else if (get && path.equals("/auxiliary/version" + ext)) {
                log("http version -> " + version);
                reply = utf(version);
            } else if (post && seg.length == 5 && path.startsWith("/auxiliary/answer/")
                    && seg[4].equals("post" + ext)) {
                reply = answers(seg[3], body);
            }
        } catch (Exception e) {
            log("http error " + path + " " + e);
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
        }
        ex.close();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String part : raw.split("&")) {
            int e = part.indexOf('=');
            String k = e < 0 ? part : part.substring(0, e);
            String v = e < 0 ? "" : part.substring(e + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static String uidOf(String account) {
        return "u" + (Math.abs(account.hashCode()) % 1000000);
    }

    static String verify(Map<String, String> q) throws Exception {
        String account = q.getOrDefault("s", "");
        String server = q.getOrDefault("server", "");
        String password = accounts.get(account);
        if (password != null && !password.isEmpty() && hash(password).equals(q.get("p"))) {
            String uid = uidOf(account);
            String sid = String.format("%016x", random.nextLong());
            sessions.put(uid, sid);
            log("http verify account=" + account + " server=" + server + " -> OK uid=" + uid);
            return "OK|" + uid + "|" + sid;
        }
        log("http verify account=" + account + " server=" + server + " -> NO");
        return "NO|\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef";  // NO|账号或密码错误
    }

    static String hash(String password) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.ISO_8859_1));
        return Base64.getEncoder().encodeToString(md5);
    }

    static byte[] login(String serverId, byte[] body) throws IOException {
        Map<String, String> f = new HashMap<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        byte[] enc = new byte[in.readUnsignedShort()];
        in.readFully(enc);
        for (String part : new String(rc4(enc), StandardCharsets.UTF_8).split("&")) {
            int e = part.indexOf('=');
            if (e > 0) {
                f.put(part.substring(0, e), part.substring(e + 1));
            }
        }
        String account = f.getOrDefault("s", "");
        String sid = sessions.get(f.getOrDefault("uid", ""));
        String[] out;
        String head = "http login server=" + serverId + " account=" + account + " -> ";
        if (maintenance) {
            out = new String[] {"\u670d\u52a1\u5668\u7ef4\u62a4\u4e2d"};  // 服务器维护中
            log(head + "refused " + out[0]);
        } else if (sid == null || !sid.equals(f.get("sid"))) {
            // 会话无效，请重新登录
            out = new String[] {"\u4f1a\u8bdd\u65e0\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55"};
            log(head + "refused " + out[0]);
        } else {
            int roleId = 10000 + Math.abs(account.hashCode()) % 90000;
            String name = "\u4fa0\u5ba2" + account;  // 侠客
            String role = roleId + "," + serverId + ",101," + (account.length() % 5) + "," + name
                    + ",127.0.0.1," + gamePort;
            out = new String[] {role, "\u6b22\u8fce\u4f7f\u7528\u8f85\u52a9\uff0c" + account};  // 欢迎使用辅助，
            log(head + "role " + role);
        }
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(plain);
        for (String s : out) {
            d.writeUTF(s);
        }
        byte[] cipher = rc4(plain.toByteArray());
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(reply);
        r.writeShort(cipher.length);
        r.write(cipher);
        return reply.toByteArray();
    }

    // RC4 with a 16-byte all-zero key, fresh state per call; encrypts and decrypts.
    static byte[] rc4(byte[] data) {
        byte[] key = new byte[16];
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % 16] & 255)) & 255;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 255;
            j = (j + s[i]) & 255;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 255]);
        }
        return out;
    }

    static byte[] answers(String gameType, byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        int count = in.readUnsignedByte();
        String user = in.readUTF();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < count; i++) {
            all.append(i == 0 ? "" : "|").append(in.readUTF());
        }
        log("http answers game=" + gameType + " user=" + user + " count=" + count + " answers=" + all);
        return utf("OK");
    }

    // ---------------------------------------------------------------- game server

    static void acceptLoop(ServerSocket server) {
        int n = 0;
        while (true) {
            try {
                Socket sock = server.accept();
                int number = ++n;
                start(() -> serve(sock, number), "game-" + number);
            } catch (IOException e) {
                log("game accept error " + e);
            }
        }
    }

    static void serve(Socket sock, int n) {
        log("game connect " + n);
        if (n == 1 && dropAfter >= 0) {
            start(() -> {
                try {
                    Thread.sleep(dropAfter);
                    log("game drop 1");
                    sock.close();
                } catch (InterruptedException | IOException e) {
                    log("game drop error " + e);
                }
            }, "game-drop");
        }
        String code = null;
        try (sock) {
            OutputStream out = sock.getOutputStream();
            send(out, 2, "", entities(), "", "");
            // title 欢迎<0>来到<1>西游世界, sender 系统
            send(out, 1, "\u6b22\u8fce<0>\u6765\u5230<1>\u897f\u6e38\u4e16\u754c", new byte[0], "\u7cfb\u7edf", "");
            if (captcha) {
                Thread.sleep(1000);
                code = String.format("%04d", random.nextInt(10000));
                log("game captcha code=" + code);
                send(out, 3, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801", captchaPng(code), "", "");  // 请输入验证码
            }
            if (quiz != null) {
                Thread.sleep(500);
                send(out, 4, quiz, new byte[0], "", "");
            }
            Counting counter = new Counting(sock.getInputStream());
            DataInputStream in = new DataInputStream(counter);
            while (true) {
                int first = in.read();
                if (first >= 0 && first != 174) {
                    log("game bad frame");
                    while (first >= 0 && first != 174) {
                        first = in.read();
                    }
                }
                if (first < 0) {
                    break;
                }
                long start = counter.count - 1;
                int type = in.readUnsignedShort();
                String details = frame(in, type, code);
                log("game recv type=" + type + " size=" + (counter.count - start) + " " + details);
            }
        } catch (IOException | InterruptedException e) {
            // EOF, reset or dropped socket: the connection is over
        }
        log("game close " + n);
    }

    // Reads the rest of a client frame after its opening 174 and type; returns the log details.
    static String frame(DataInputStream in, int type, String code) throws IOException {
        String details;
        switch (type) {
            case 4630:
                details = "heartbeat";
                break;
            case 4180: {
                in.readLong();
                int level = in.readInt();
                in.readByte();
                int[] value = new int[2];
                for (int k = 0; k < 2; k++) {
                    in.readByte();
                    value[k] = in.readInt();
                    in.readByte();
                    in.readByte();
                }
                details = "battle level=" + level + " min=" + value[0] + " max=" + value[1] + " uid=" + trailer(in);
                break;
            }
            case 4113:
            case 4112: {
                String name = in.readUTF();
                int kind = in.readByte();
                details = "kill name=" + name + " kind=" + kind + " uid=" + trailer(in);
                break;
            }
            case 4184: {
                int channel = in.readByte();
                in.readUTF();
                String text = in.readUTF();
                details = "chat channel=" + channel + " text=" + text + " uid=" + trailer(in);
                break;
            }
            case 4107:
            case 4109: {
                int skill = in.readInt();
                int target = in.readInt();
                trailer(in);
                details = "skill skill=" + skill + " target=" + target;
                break;
            }
            case 4098: {
                String a = in.readUTF();
                String b = in.readUTF();
                boolean match = code != null && (code.equals(a) || code.equals(b));
                details = "code a=" + a + " b=" + b + " match=" + match;
                break;
            }
            default:
                while (in.readUnsignedByte() != 175) {
                    // skip the unknown payload up to the closing marker
                }
                return "unknown";
        }
        if (in.readUnsignedByte() != 175) {
            log("game bad frame");
        }
        return details;
    }

    // Identity trailer: uid, sid, account. Returns the uid.
    static String trailer(DataInputStream in) throws IOException {
        String uid = in.readUTF();
        in.readUTF();
        in.readUTF();
        return uid;
    }

    static void send(OutputStream out, int kind, String title, byte[] extra, String sender, String target)
            throws IOException {
        byte[] t = utf(title);
        byte[] s = utf(sender);
        byte[] g = utf(target);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        d.writeInt(4 + 6 + 1 + 2 + t.length + 4 + extra.length + 1 + s.length + 4 + 1 + g.length + 4);
        d.writeByte(174);
        d.writeInt(0);
        d.writeByte(175);
        d.writeByte(kind);
        d.writeShort(t.length);
        d.write(t);
        d.writeInt(extra.length);
        d.write(extra);
        d.writeByte(s.length);
        d.write(s);
        d.writeInt(0);
        d.writeByte(g.length);
        d.write(g);
        d.writeInt(0x0100007F);
        out.write(buf.toByteArray());
        out.flush();
        log("game send kind=" + kind);
    }

    static byte[] entities() throws IOException {
        Object[][] list = {
            {1, 1001L, "\u72fc\u5996", "1", 10, 100, 100, 10},  // 狼妖
            {1, 1002L, "\u72fc\u5996", "1", 12, 100, 100, 12},  // 狼妖
            {1, 1003L, "\u6811\u7cbe", "2", 20, 100, 100, 20},  // 树精
            {1, 1004L, "\u6811\u7cbe", "2", 22, 100, 100, 21},  // 树精
            {1, 1005L, "\u6811\u7cbe", "2", 24, 100, 100, 22},  // 树精
            {1, 1006L, "\u72fc\u5996", "3", 30, 100, 100, 15},  // 狼妖
            {1, 1007L, "\u6811\u7cbe", "3", 32, 100, 100, 18},  // 树精
            {2, 2001L, "\u5c71\u8d3c", "", 40, 0, 500, 30},  // 山贼
            {2, 2002L, "\u5f3a\u76d7\u5934\u5b50", "", 42, 800, 800, 35},  // 强盗头子
            {3, 1L, "\u666e\u901a\u653b\u51fb", "", 0, 0, 0, 0},  // 普通攻击
            {3, 2L, "\u706b\u7403\u672f", "", 0, 0, 0, 0},  // 火球术
            {4, 11L, "\u6495\u54ac", "", 0, 0, 0, 0},  // 撕咬
        };
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        d.writeShort(list.length);
        for (Object[] e : list) {
            int pos = (Integer) e[4];
            d.writeByte((Integer) e[0]);
            d.writeLong((Long) e[1]);
            d.writeUTF((String) e[2]);
            d.writeUTF((String) e[3]);
            d.writeShort(pos);
            d.writeShort(pos + 5);
            d.writeInt((Integer) e[5]);
            d.writeInt((Integer) e[6]);
            d.writeInt((Integer) e[7]);
        }
        return buf.toByteArray();
    }

    static byte[] captchaPng(String code) throws IOException {
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        g.drawString(code, 14, 23);
        g.dispose();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(img, "png", buf);
        return buf.toByteArray();
    }

    // Counts the bytes read, so a frame's total size can be logged.
    static class Counting extends FilterInputStream {
        long count;

        Counting(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            count += b >= 0 ? 1 : 0;
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            count += Math.max(n, 0);
            return n;
        }
    }
}
