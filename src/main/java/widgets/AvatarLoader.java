/*
 * Takes a picture source, fetches the bytes over HTTP or reads a bundled file, and turns them into
 * a texture drawn by the target Image. The target's name is captured when load() starts and
 * compared again in apply(), the single place that builds the texture. Network answers are decoded
 * on the render thread through postRunnable, while a local file is decoded and uploaded straight
 * away, so load() with a local source has to run on the render thread.
 */
package widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Objects;

/**
 * Loads a picture into an Image: from the web for an http(s) address, otherwise from the
 * internal files. The picture is applied only if the target still carries the name it had when
 * load() was called (callers name it after the source or its owner), so a reused Image never
 * shows a stale picture. A source that cannot be loaded leaves the target as it is.
 */
public class AvatarLoader {

    final Image target;
    final boolean rounded;

    /**
     * @param rounded cut the picture to a circle, as user avatars are drawn
     * @param unused  passed as false by every caller
     */
    public AvatarLoader(Image target, boolean rounded, boolean unused) {
        this.target = target;
        this.rounded = rounded;
    }

    public void load(final String source) {
        // A null or empty source does nothing, leaving the current picture in place.
        if (source == null || source.isEmpty()) return;
        final String name = target.getName();
        if (source.startsWith("http://") || source.startsWith("https://")) {
            Gdx.net.sendHttpRequest(new HttpRequestBuilder().newRequest().method(Net.HttpMethods.GET).url(source).build(),
                    new Net.HttpResponseListener() {
                        @Override
                        public void handleHttpResponse(Net.HttpResponse response) {
                            final byte[] bytes = response.getResult();
                            // Any status but 200, or an empty body, is ignored without logging.
                            if (response.getStatus().getStatusCode() != 200 || bytes == null || bytes.length == 0) return;
                            // Textures must be made on the render thread.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        apply(name, new Pixmap(bytes, 0, bytes.length));
                                    } catch (Exception e) {
                                        Gdx.app.log("AvatarLoader", "bad picture " + source);
                                    }
                                }
                            });
                        }

                        @Override
                        public void failed(Throwable t) {
                            Gdx.app.log("AvatarLoader", "cannot load " + source);
                        }

                        @Override
                        public void cancelled() {
                        }
                    });
        } else {
            FileHandle file = Gdx.files.internal(source);
            // A missing file is skipped silently.
            if (file.exists()) apply(name, new Pixmap(file));
        }
    }

    void apply(String name, Pixmap pixmap) {
        // The pixmap is disposed on this early return too, since nothing else holds it.
        if (!Objects.equals(name, target.getName())) {
            pixmap.dispose();
            return;
        }
        if (rounded) {
            // Clears every pixel outside the circle inscribed in the picture.
            pixmap.setBlending(Pixmap.Blending.None);
            float r = Math.min(pixmap.getWidth(), pixmap.getHeight()) * 0.5f;
            for (int x = 0; x < pixmap.getWidth(); x++) {
                for (int y = 0; y < pixmap.getHeight(); y++) {
                    // Distances are measured from pixel centres. Example for a 4x2 picture: r = 1;
                    // pixel (0,0) has dx = -1.5, dy = -0.5, and 2.5 > 1, so it is cleared; pixel
                    // (1,0) has dx = -0.5, dy = -0.5, and 0.5 <= 1, so it stays.
                    float dx = x + 0.5f - pixmap.getWidth() * 0.5f, dy = y + 0.5f - pixmap.getHeight() * 0.5f;
                    if (dx * dx + dy * dy > r * r) pixmap.drawPixel(x, y, 0);
                }
            }
        }
        Texture texture = new Texture(pixmap);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The pixels were uploaded to the GPU when the texture was made, so the pixmap can be
        // freed here.
        pixmap.dispose();
        target.setDrawable(new TextureRegionDrawable(texture));
        // A target hidden before its picture arrives becomes visible here.
        target.setVisible(true);
        Gdx.graphics.requestRendering();
    }
}
