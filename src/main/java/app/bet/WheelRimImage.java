/*
 * Draws the wheel's fixed outer layer: its base texture is drawn through a shader that blends the
 * light texture over it at the same texture coordinates, with no rotation. compileShader sets up
 * the shader and binds the light texture to unit 1, and disposeShader frees it. While the shader
 * is null, draw uses the batch's default shader.
 */
package app.bet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class WheelRimImage extends Image {
    ShaderProgram shader;
    Texture baseTexture;
    Texture lightTexture;
    String vertexSource, fragmentSource;

    public WheelRimImage(float x, float y, float w, float h) {
        // Non-pedantic mode lets setUniform target a uniform the GLSL compiler removed without
        // throwing.
        ShaderProgram.pedantic = false;
        setBounds(x, y, w, h);
        // The true flag builds mipmaps, which the MipMap filter needs.
        this.baseTexture = new Texture(Gdx.files.internal("roul_out.png"), true);
        this.baseTexture.setFilter(TextureFilter.MipMap, TextureFilter.Linear);
        this.lightTexture = new Texture(Gdx.files.internal("roul_light.png"), true);
        this.lightTexture.setFilter(TextureFilter.MipMap, TextureFilter.Linear);
    }

    public void compileShader() {
        this.vertexSource = "attribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\nuniform mat4 u_projTrans;\nvarying vec4 v_color;\nvarying vec2 v_texCoords;\n\nvoid main()\n{\n   v_color = a_color;\n   v_color.a = v_color.a * (255.0/254.0);\n   v_texCoords = a_texCoord0;\n   gl_Position =  u_projTrans * a_position;\n}\n";
        // A base brightness below 0.5 gives 1 - 2(1-base)(1-light); otherwise it gives
        // 2·base·light, and the light alpha then mixes that with the plain base colour.
        this.fragmentSource = "#ifdef GL_ES\n#define LOWP lowp\nprecision mediump float;\n#else\n#define LOWP \n#endif\nvarying LOWP vec4 v_color;\nvarying vec2 v_texCoords;\nuniform sampler2D u_texture;\nuniform sampler2D u_texture1;\nvoid main()\n{\n  vec4 color = texture2D(u_texture, v_texCoords);\n  vec4 color1 = texture2D(u_texture1, v_texCoords);\n  gl_FragColor = (((color.r + color.g + color.b) / 3.0) < 0.5) ? vec4(vec3(1.0 - 2.0 * (1.0 - color.rgb) * (1.0 - color1.rgb)), color.a) : vec4(vec3(2.0 * (color.rgb * color1.rgb)), color.a);\n  gl_FragColor = gl_FragColor*color1.a + color*(1.0 - color1.a);\n}";
        if (this.shader != null) {
            this.shader.dispose();
        }
        // Any previous program is disposed first, so repeated calls do not leave an old shader
        // behind.
        this.shader = new ShaderProgram(this.vertexSource, this.fragmentSource);
        this.shader.begin();
        this.shader.setUniformi("u_texture1", 1);
        this.shader.end();
        // The light texture goes on unit 1 to match u_texture1, and unit 0 is made active again
        // for the batch.
        this.lightTexture.bind(1);
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
    }

    public void disposeShader() {
        if (this.shader != null) {
            this.shader.dispose();
        }
        this.shader = null;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        // The shader is swapped in for this draw only and then reset to the batch default.
        batch.setShader(this.shader);
        batch.draw(this.baseTexture, getX(), getY(), getWidth(), getHeight());
        batch.setShader(null);
    }
}
