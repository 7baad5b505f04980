/*
 * Plain stand-in for IjkPlayer's native decoder and renderer, which no registry here serves and
 * whose native libraries do not load on this JVM. Options, display, start, pause and stop draw and
 * decode nothing. prepareAsync opens the data source and reads from it on the looper of the thread
 * that made the player, then calls the prepared listener, or the error listener when that fails.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.InputStream;
import java.net.URL;

public class IjkMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 2;

    public interface OnPreparedListener {
        void onPrepared(IjkMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(IjkMediaPlayer mp, int what, int extra);
    }

    private final Handler handler = new Handler(Looper.myLooper());
    private String dataSource;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private boolean released;

    public static void loadLibrariesOnce(Object libLoader) {}

    public static void native_profileBegin(String libName) {}

    public void setOption(int category, String name, long value) {}

    public void setDisplay(SurfaceHolder holder) {}

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void prepareAsync() {
        handler.post(() -> {
            if (released) return;
            try (InputStream in = new URL(dataSource).openStream()) {
                in.read();
            } catch (Exception e) {
                if (onErrorListener != null) onErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                return;
            }
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        });
    }

    public void start() {}

    public void pause() {}

    public void stop() {}

    public void release() {
        released = true;
    }
}
