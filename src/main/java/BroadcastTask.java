import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class BroadcastTask extends TaskBase {

    private String message = "";
    private long lastSent = -1;
    private TextField messageField = null;
    final Command faceCommand = new Command("表情", Command.SCREEN, 3);

    public BroadcastTask(Bot bot) {
        super(bot, BattleSettings.speakTargets);
    }

    public final boolean update() {
        if (!isReady() || System.currentTimeMillis() - lastSent <= 60000L) {
            return false;
        }

        lastSent = System.currentTimeMillis();
        send(Packet.withIdAndStrings(0, AppMidlet.getInstance().filter(message), ""));
        return true;
    }

    public final void show(Display display, Displayable prev) {
        attach(display, prev);
        if (form != null) {
            display.setCurrent(form);
            return;
        }

        form = createForm();
        messageField = new TextField("语句", message, Integer.MAX_VALUE, TextField.ANY);
        form.append(messageField);
        form.addCommand(faceCommand);
        display.setCurrent(form);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == faceCommand) {
            display.setCurrent(new KeyPadCanvas(display, form, messageField));
        } else {
            super.commandAction(c, d);
        }
    }

    protected final void onSubmit() {
        message = messageField.getString().trim();
        super.onSubmit();
    }

    public final String getName() {
        return "broadcastTask";
    }

    public final void load(DataInputStream in) {
        try {
            super.load(in);
            message = in.readUTF();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void save(DataOutputStream out) {
        try {
            super.save(out);
            out.writeUTF(message);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void onMessage(Object channelId, String content) {
        super.onMessage(channelId, content);
        if (!isReady() || message == null || message.trim().length() == 0) {
            return;
        }
    }

    public final String toString() {
        return "自动喊话";
    }

    protected final int attack(int who) {
        return 0;
    }

    // 不声明受检异常地重新抛出原异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
