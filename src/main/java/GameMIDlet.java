import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet 入口
 *
 */
public class GameMIDlet extends MIDlet {
    // 实例
    static GameMIDlet instance;

    // 游戏线程
    static GameMain gameLoop;

    /**
     * The constructor publishes itself as the static instance, so other classes can reach the
     * MIDlet before startApp runs.
     */
    public GameMIDlet() {
        instance = this;
    }

    /**
     * The null check keeps a resume after pause from creating or starting a second game thread;
     * destroyApp clears it.
     */
    public void startApp() {
        // 如果游戏线程未启动,则创建一个
        if (gameLoop == null) {
            // 获取GameMain实例
            gameLoop = GameMain.getInstance();

            // 设置当前Display
            Display.getDisplay(this).setCurrent(GameMain.canvas);

            // 启动游戏线程,线程启动后，将调用GameMain.run方法
            new Thread(gameLoop).start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // 最小化
        Display.getDisplay(this).setCurrent(null);

        // 通知MIDP程序已经终止
        notifyDestroyed();

        // 销毁游戏线程对象
        gameLoop = null;
    }

}
