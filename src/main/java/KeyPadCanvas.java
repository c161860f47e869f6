/*
 * Shows a centred, full-screen panel of nine numbered symbol icons over four pages, and appends
 * the chosen symbol's wrapped name to a TextField or TextBox target before switching the display
 * back to the previous screen. paint measures the panel size once, recomputes its edges on every
 * call, and on touch devices stores each key's hit rectangle in keyBounds. pointerPressed reads
 * those edges and rectangles. Keys and taps both map to symbol index (page - 1) * 9 + (digit - 1),
 * from 0 to 35. page is static, so every instance shares it and it keeps its value between
 * openings.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 数字键盘画布，通过数字按键选择待输入的特殊符号，选择后的符号按键值
 * 将通过 getEditorText() 和 setEditorText(...) 方法附加到对应的编辑器中
 */
public final class KeyPadCanvas extends GameCanvas implements CommandListener {
    /**
     * One small system font is used both to measure the panel and to draw its title and digits, so
     * the measured sizes match what is drawn.
     */
    private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private Displayable previous;
    private Display display;
    /**
     * Only TextField and TextBox targets are read or written; for any other object, getEditorText
     * returns null and setEditorText does nothing.
     */
    private Object target;
    private Graphics paintGraphics;
    private Command backCommand;
    // 按键与映射区域的映射表
    private Hashtable keyBounds;

    // 键盘有效区域
    private int leftBound;
    private int rightBound;
    private int topBound;
    private int bottomBound;

    // 当前页码，取值为 1，2，3，4
    private static int page = 1;
    // 键盘面板的宽度，高度
    private int panelWidth, panelHeight;
    // 键盘数字的水平间距
    private int spacing;

    /**
     * 定义数字键盘对象的构造方法
     * 
     * @param display Display 用于切换屏幕的 Display 对象
     * @param previous 当前数字键盘屏幕被关闭后所要返回的对象
     * @param target 要向其追加字符串的目标编辑器 (可能是一个 TextField 也可能是一个 TextBox)
     */
    public KeyPadCanvas(final Display display, final Displayable previous, final Object target) {
        // With false, GameCanvas still delivers key events to keyPressed, which this class relies
        // on for paging and selection.
        super(false);
        this.backCommand = new Command("返回", Command.CANCEL, 1); // 创建返回命令
        this.keyBounds = new Hashtable();
        this.paintGraphics = null;
        // 设置符号键盘的左右边沿坐标
        this.leftBound = -1;
        // The edges stay at -1 until the first paint, which is the first time they get real
        // coordinates.
        this.rightBound = -1;
        this.topBound = -1;
        this.bottomBound = -1;
        // 设置键盘面板的宽度、高度
        this.panelWidth = -1;
        // A value of -1 marks a size that has not been measured yet; paint measures it once and
        // keeps it.
        this.panelHeight = -1;
        // This spacing feeds only the first width estimate in paint; the layout code then
        // recomputes it from the final panel width.
        this.spacing = 10;        // 水平方向上的间隔信息
        this.setFullScreenMode(true);
        this.target = target;
        this.previous = previous;
        this.display = display;
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    /**
     * 重载基类方法，在画布上重新绘制键盘
     */
    public final void paint(final Graphics g) {
        if (this.paintGraphics == null) {
            // 记录画笔句柄
            this.paintGraphics = g;
        }
        // 设置键盘面板的宽度
        if (this.panelWidth == -1) {
            // 设置键盘面板的宽度
            int w1 = KeyPadCanvas.FONT.stringWidth("按数字键选择") + 2;
            int w2 = KeyPadCanvas.FONT.stringWidth("9");
            // This is the width needed for three columns: 10 for two 5-pixel margins, two gaps,
            // three cells of digit width plus a 16-pixel icon, and 2 for the border. With a digit
            // width of 6 and spacing 10, that is 10 + 20 + 66 + 2 = 98. If the title is wider, the
            // title width wins.
            int w3 = (10 + (2 * this.spacing) + (3 * (w2 + 16))) + 2;
            // 返回较宽者为最终面板的宽度
            this.panelWidth = (w3 >= w1 ? w3 : w1);
        }
        // 设置键盘面板的高度
        if (this.panelHeight == -1) {
            final int cHeight = KeyPadCanvas.FONT.getHeight();
            // The height is 20 plus four rows of the font height (or at least 16) plus 20; with a
            // 14-pixel font, 20 + 64 + 20 = 104.
            int h = (20 + (4 * (cHeight > 16 ? cHeight : 16)) + 20);
            this.panelHeight = h;
        }
        // 记录原始颜色，背景色为白色
        final int pastColor = g.getColor();
        g.setColor(0xFFFFFF);
        // 绘制面板的白色背景
        g.fillRect((this.getWidth() - this.panelWidth) / 2, (this.getHeight() - this.panelHeight) / 2, this.panelWidth, this.panelHeight);
        g.setColor(pastColor);

        // 数字键盘字体
        final Font numFont = KeyPadCanvas.FONT;
        // 设置键盘面板的坐标（左边沿、右边沿、上边沿、下边沿）
        this.leftBound = ((this.getWidth() - this.panelWidth) / 2);
        this.rightBound = (this.leftBound + this.panelWidth);
        this.topBound = ((this.getHeight() - this.panelHeight) / 2);
        this.bottomBound = (this.topBound + this.panelHeight);
        // 记录原始颜色和字体
        final int aPastColor = g.getColor();
        final Font aPastFont = g.getFont();
        // 绘制键盘面板的边框
        g.setColor(0); // 黑色画笔
        g.drawRect(this.leftBound, this.topBound, this.panelWidth, this.panelHeight);
        // 绘制键盘面板的标题边框
        g.fillRect(this.leftBound + 2, this.topBound + 2, this.panelWidth - 3, numFont.getHeight() + 10);
        // 输出键盘面板标题
        g.setColor(0xFFFFFF); // 白色画笔
        g.setFont(numFont);
        g.drawString("按数字键选择", this.getWidth() / 2, this.topBound + 2 + 5, Graphics.TOP | Graphics.HCENTER);

        // 准备定义数字坐标变量
        int hborder = 5; // 水平留白
        int vborder = 2; // 垂直留白
        // 数字坐标变量
        int numX = this.leftBound + hborder;
        // The grid starts below the title band: one font height plus 15, plus the vertical margin.
        int numY = (this.topBound + numFont.getHeight() + 15) + vborder;
        // 数字键盘的起始位置
        final int padbx = numX;
        final int padby = numY;
        // 数字
        g.setColor(0);
        // 填写第一页的数字
        final int iWidth = numFont.stringWidth("9");
        // Spacing is solved so that three cells and two gaps fill the panel between its margins.
        // For a 98-pixel panel with a digit width of 6: (98 - 10 - 18 - 48) / 2 = 11.
        this.spacing = (this.panelWidth - (2 * hborder) - (3 * iWidth) - (3 * 16));
        this.spacing /= 2; // 键盘数字的水平间距
        for (int i = 1; i <= 9; i ++) {
            // 数字i的键盘区域，四元组，区域参数包括X坐标、Y坐标、数字宽度、数字高度
            final int[] numBound = new int[4];
            numBound[0] = numX;
            numBound[1] = numY;
            numBound[2] = iWidth + 16;
            // Each cell is the digit width plus 16 wide, and the larger of the font height and 16
            // tall.
            numBound[3] = (numFont.getHeight() > 16 ? numFont.getHeight() : 16);
            // 判断当前设备是否是触摸屏
            if (this.hasPointerEvents()) {
                // 在哈希表中记录当前数字的映射区域
                this.keyBounds.put(new Integer(i), numBound);
            }
            // inV centres the 16-pixel icon against the text line: a 20-pixel font gives inV 4, so
            // the icon is drawn 2 pixels lower, and a smaller font gives a negative offset. The
            // icon index for key 1 on page 2 is 9.
            final int inV = numFont.getHeight() - 16;
            // 绘制第i个数字，然后绘制符号
            g.drawString(new StringBuffer().append(i).toString(), numX, numY, Graphics.TOP | Graphics.LEFT); // 数字
            // 绘制第i个符号对应的图标
            AppMidlet.drawFace(g, numX + iWidth, numY + (inV / 2), ((KeyPadCanvas.page - 1) * 9) + i - 1);
            // 3个数字换一行
            if (i % 3 == 0) {
                numX = padbx; // 复位起点坐标
                // After every third key, x returns to the left margin and y moves down by one row
                // height plus 10.
                numY += (numFont.getHeight() > 16 ? numFont.getHeight() : 16) + 10;
            } else {
                // The next column starts after the digit, the gap and the 16-pixel icon.
                numX += numFont.stringWidth(new StringBuffer().append(i).toString()) + this.spacing + 16;
            }
        }

        // 恢复原始字体和颜色
        g.setFont(aPastFont);
        g.setColor(aPastColor);
    }

    /**
     * 重载基类方法，处理方向键左/右键翻页，处理数字键选择符号
     */
    protected final void keyPressed(final int keyCode) {
        super.keyPressed(keyCode);
        // On devices where keys 4 and 6 also report the LEFT and RIGHT game actions, the keyCode
        // checks below keep those keys as symbol selections instead of paging.
        final int gKeyCode = this.getGameAction(keyCode);
        // 判断是否是方向键（排除数字键 4、6）
        if (gKeyCode == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
            // 左方向键：前一页
            KeyPadCanvas.page--;
            // Paging back wraps from page 1 to page 4.
            if (KeyPadCanvas.page <= 0) {
                // 跳到第四页（尾页）
                KeyPadCanvas.page = 4;
            }
            // 重绘键盘画布
            this.repaint();
            // Returning here stops a paging key from also being handled as a digit selection.
            return;
        } else if (gKeyCode == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            // 右方向键：后一页
            KeyPadCanvas.page++;
            // Paging forward wraps from page 4 to page 1.
            if (KeyPadCanvas.page > 4) {
                // 重新回到第一页
                KeyPadCanvas.page = 1;
            }
            // 重绘键盘画布
            this.repaint();
            return;
        }
        // KEY_NUM1 to KEY_NUM9 equal the character codes '1' to '9'. For example, key 7 on page 3
        // gives sn 6 and oc 24.
        if (keyCode >= '1' && keyCode <= '9') {
            // 得到选定的数字键
            final int sn = keyCode - '1';
            // 记录待追加编辑器中的符号
            final int oc = ((KeyPadCanvas.page - 1) * 9) + sn;
            // The symbol index selects a resource name, which AppMidlet wraps before it is
            // appended to the editor text.
            final String appendString = AppMidlet.getInstance().wrap(ResourceList.nameAt(oc));
            // 获取当前编辑器的文本信息
            final String e = this.getEditorText();
            // 将符号键盘中选定的符号追加到编辑器
            this.setEditorText(new StringBuffer().append(e).append(appendString).toString());
            // 恢复原始 Displayable 对象
            this.display.setCurrent(this.previous);
        }
    }

    /**
     * 将指定的字符串设置到待编辑的目标控件中，待编辑的目标控件可能是
     * 一个 TextField 也可能是一个 TextBox 对象
     * 
     * @param s
     */
    private void setEditorText(final String s) {
        if (this.target instanceof TextField) {
            // 目标对象为一个 TextField 对象
            ((TextField) this.target).setString(s);
        } else if (this.target instanceof TextBox) {
            // 目标对象为一个 TextBox 对象
            ((TextBox) this.target).setString(s);
        }
    }

    /**
     * 获取当前编辑目标控件内编辑的文本信息，待编辑的目标控件可能是
     * 一个 TextField 也可能是一个 TextBox 对象
     * 
     * @return 当前编辑目标控件内的文本信息
     */
    private String getEditorText() {
        String e = null;
        // 获取当前编辑器的内容
        if (this.target instanceof TextField) {
            // 目标对象为一个 TextField 对象
            e = ((TextField) this.target).getString();
        } else if (this.target instanceof TextBox) {
            // 目标对象为一个 TextBox 对象
            e = ((TextBox) this.target).getString();
        }
        return e;
    }

    /**
     * 重载基类方法，处理触摸屏设备的操作事件
     */
    protected final void pointerPressed(final int x, final int y) {
        // Only x is checked for paging: a tap left of the panel goes back a page and a tap right
        // of it goes forward, whatever its y.
        super.pointerPressed(x, y);
        // 判断有效区域
        if (x < this.leftBound) {
            // 前一页 (前翻)
            KeyPadCanvas.page--;
            if (KeyPadCanvas.page <= 0) {
                KeyPadCanvas.page = 4;
            }
            // 重绘键盘画布
            this.repaint();
            return;
        } else if (x > this.rightBound) {
            // 后一页 (后翻)
            KeyPadCanvas.page++;
            if (KeyPadCanvas.page > 4) {
                KeyPadCanvas.page = 1;
            }
            // 重绘键盘画布
            this.repaint();
            return;
        }
        // 判断 Y 坐标信息
        if (y >= this.topBound && y <= this.bottomBound) {
            // 点击事件属于数字键盘区域的操作事件
            int si = 0; // 符号的位图索引
            for (int i = 1; i <= 9; i ++) {
                // 得到当前数字键的映射区域
                Object oBound;
                // keyBounds is filled only on devices that report pointer events, so on other
                // devices no lookup finds a rectangle and no symbol is chosen.
                if ((oBound = (this.keyBounds.get(new Integer(i)))) != null) {
                    final int[] numBound = (int[]) oBound;
                    if ((x >= numBound[0] && x <= numBound[0] + numBound[2])
                            && (y >= numBound[1] && y <= numBound[1] + numBound[3])) {
                        // 点击了某个数字的活动区域
                        final int sn = i - 1; // 记录被点击的数字键
                        // Each hit maps to a symbol index the same way as a key press: the tapped
                        // cell i on page p gives (p - 1) * 9 + i - 1.
                        si = ((KeyPadCanvas.page - 1) * 9) + sn; // 获取对应的符号图象索引
                        final String appendString = AppMidlet.getInstance().wrap(ResourceList.nameAt(si));
                        // 获取当前编辑器的文本信息
                        final String e = this.getEditorText();
                        // 将符号键盘中选定的符号追加到编辑器
                        this.setEditorText(new StringBuffer().append(e).append(appendString).toString());
                        // 恢复原始 Displayable 对象
                        this.display.setCurrent(this.previous);
                        // The first cell that contains the point is used, and the method stops
                        // there.
                        return;
                    }
                }
            }
        }
    }

    /**
     * 响应返回命令
     */
    public final void commandAction(final Command cmd, final Displayable from) {
        // The back command acts only when there is a previous screen to return to; any other
        // command is ignored.
        if (this.previous != null && cmd == this.backCommand) {
            // 恢复前次 Displayable
            this.display.setCurrent(this.previous);
        }
    }
}
