import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * 验证码表单
 *
 */
public final class VerificationForm extends TimedForm {
    // 验证码图象
    private Image image;
    // 验证码文本框
    private TextField codeField;
    // 验证回调对象
    private VerifyCallback callback;

    // 定时线程句柄
    private Thread timerThread;
    // 自动关闭的超时时间，固定为 60 秒
    private long timeoutMillis;

    /**
     * 构造一个验证码屏幕对象
     * 
     * @param display         设备当前屏幕属性
     * @param previous        当前屏输入完成后所要跳转到的上一个屏幕对象
     * @param image           要显示在验证码屏幕上的验证码图片对象
     * @param callback        验证码输入完成后，所要调用的回调方法对象
     */
    public VerificationForm(final Display display, final Displayable previous, final Image image,
            final VerifyCallback callback) {
        this("验证检查", display, previous, image, callback);
    }

    /**
     * 构造一个验证码屏幕对象
     * 
     * @param title           验证码画面的标题
     * @param display         设备当前屏幕属性
     * @param previous        当前屏输入完成后所要跳转到的上一个屏幕对象
     * @param image           要显示在验证码屏幕上的验证码图片对象
     * @param callback        验证码输入完成后，所要调用的回调方法对象
     */
    private VerificationForm(final String title, final Display display, final Displayable previous, final Image image,
            final VerifyCallback callback) {
        this(title, display, previous, image, callback, 60 * 1000); // 默认关闭超时时间为 60 秒
    }

    /**
     * 构造一个验证码屏幕对象
     * 
     * @param title           验证码画面的标题
     * @param display         设备当前屏幕属性
     * @param previous        当前屏输入完成后所要跳转到的上一个屏幕对象
     * @param image           要显示在验证码屏幕上的验证码图片对象
     * @param callback        验证码输入完成后，所要调用的回调方法对象
     * @param timeoutMillis   当前画面的超时关闭时间（未使用，固定为 60 秒）
     */
    private VerificationForm(final String title, final Display display, final Displayable previous, final Image image,
            final VerifyCallback callback, final long timeoutMillis) {
        super(title, display, previous);
        // 设置验证码图片
        this.image = image;
        // 设置验证码回调句柄
        this.callback = callback;
        // 设置当前画面的超时时间
        this.timeoutMillis = 60 * 1000;
    }

    /**
     * 重载基类方法，无需额外处理
     */
    protected final void onOpen() {
    }

    public final void startTimer() {
        // Interrupting the old thread before replacing it leaves timerThread pointing only at the
        // newest timeout thread.
        super.startTimer();
        // 停止当前正在等待的定时器
        if (this.timerThread != null) {
            // 结束线程运行
            this.timerThread.interrupt();
            // 释放线程对象
            this.timerThread = null;
        }
        // 启动超时计时器
        this.timerThread = new Thread(new TimeoutTask(this));
        this.timerThread.start();
    }

    /**
     * 重载基类方法，构造内容画面
     */
    protected final void buildContent() {
        // codeField is created only here, so buildContent must run before onSubmit reads it. Input
        // is limited to 8 characters.
        this.codeField = new TextField("验证码", "", 8, TextField.ANY); // 验证码文本框
        this.append(this.codeField);
        this.append(this.image);
    }

    /**
     * 重载基类方法
     */
    protected final void onSubmit() {
        // 释放定时线程句柄
        this.timerThread = null;
        // The handle was cleared above, so restarting the timer for an empty code does not
        // interrupt the earlier thread. Because of trim, input made only of spaces counts as
        // empty.
        final String verifyCode = this.codeField.getString().trim(); // 当前用户输入的验证码
        // 判断验证码是否存在
        if (verifyCode.length() <= 0) {
            // 验证码为空，重新启动定时器
            this.startTimer();
        } else {
            // 调用指定的回调方法(可能为空)
            if (this.callback != null) {
                // The callback runs before the screen switches back, so it still sees this form as
                // current.
                this.callback.verify(verifyCode);
            }
            // 重新返回原始画面
            super.display.setCurrent(super.previous);
        }
    }

    static long getTimeoutMillis(final VerificationForm form) {
        return form.timeoutMillis;
    }

    static Thread getTimerThread(final VerificationForm form) {
        return form.timerThread;
    }

    static VerifyCallback getCallback(final VerificationForm form) {
        return form.callback;
    }

    // 释放定时线程句柄（传入的线程参数不使用）
    static void clearTimerThread(final VerificationForm form, final Thread thread) {
        // Clears the handle unconditionally, even if startTimer has already installed a newer
        // thread than the one passed in.
        form.timerThread = null;
    }

}
