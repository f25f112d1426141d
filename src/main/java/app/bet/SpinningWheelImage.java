/*
 * Draws the wheel's rotating layer by passing its base texture through a shader that turns the
 * texture coordinates about the centre by rotAngle. The same shader blends the light texture over
 * the result. compileShader must run before applyRotation, which calls the shader directly.
 * disposeShader nulls the shader, and draw then falls back to the batch's default shader.
 */
package app.bet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class SpinningWheelImage extends Image {
    ShaderProgram shader;
    /**
     * The shown code never changes this, so each compile starts rotAngle at 0 until applyRotation
     * sets it.
     */
    float rotation = 0.0f;
    Texture baseTexture;
    Texture lightTexture;
    String vertexSource, fragmentSource;


    public SpinningWheelImage(float x, float y, float w, float h) {
        // Non-pedantic mode lets setUniform target a uniform the GLSL compiler removed without
        // throwing.
        ShaderProgram.pedantic = false;
        setBounds(x, y, w, h);
        // The true flag builds mipmaps, which the MipMap minification filter needs.
        this.baseTexture = new Texture(Gdx.files.internal("roul_rotate.png"), true);
        this.baseTexture.setFilter(TextureFilter.MipMap, TextureFilter.Linear);
        this.lightTexture = new Texture(Gdx.files.internal("roul_light.png"), true);
        this.lightTexture.setFilter(TextureFilter.MipMap, TextureFilter.Linear);
    }

    /**
     * The angle is in radians, because the shader takes its sine and cosine.
     */
    public void applyRotation(float rotation) {
        this.shader.begin();
        this.shader.setUniformf("rotAngle", rotation);
        this.shader.end();
    }

    public void compileShader() {
        this.vertexSource = "attribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\nuniform mat4 u_projTrans;\nvarying vec4 v_color;\nvarying vec2 v_texCoords;\n\nvoid main()\n{\n   v_color = a_color;\n   v_color.a = v_color.a * (255.0/254.0);\n   v_texCoords = a_texCoord0;\n   gl_Position =  u_projTrans * a_position;\n}\n";
        // For each pixel, a base brightness below 0.5 gives 1 - 2(1-base)(1-light); otherwise it
        // gives 2·base·light. The result is then mixed with the rotated base colour by the light
        // texture's alpha.
        this.fragmentSource = "#ifdef GL_ES\n#define LOWP lowp\nprecision mediump float;\n#else\n#define LOWP \n#endif\nvarying LOWP vec4 v_color;\nvarying vec2 v_texCoords;\nuniform sampler2D u_texture;\nuniform sampler2D u_texture1;\nuniform float rotAngle;\nvoid main()\n{\n  vec2 coord = v_texCoords;\n  float sin_factor = sin(rotAngle);\n  float cos_factor = cos(rotAngle);\n  coord = 0.5 + vec2((coord.x - 0.5), coord.y - 0.5) * mat2(cos_factor, sin_factor, -sin_factor, cos_factor);\n  vec4 color = texture2D(u_texture, coord);\n  vec4 color1 = texture2D(u_texture1, v_texCoords);\n  gl_FragColor = (((color.r + color.g + color.b) / 3.0) < 0.5) ? vec4(vec3(1.0 - 2.0 * (1.0 - color.rgb) * (1.0 - color1.rgb)), color.a) : vec4(vec3(2.0 * (color.rgb * color1.rgb)), color.a);\n  gl_FragColor = gl_FragColor*color1.a + color*(1.0 - color1.a);\n}";
        if (this.shader != null) {
            this.shader.dispose();
        }
        this.shader = new ShaderProgram(this.vertexSource, this.fragmentSource);
        this.shader.begin();
        // The light sampler reads texture unit 1.
        this.shader.setUniformi("u_texture1", 1);
        this.shader.setUniformf("rotAngle", this.rotation);
        this.shader.end();
        // The light texture is bound to unit 1, and unit 0 is made active again so the batch's own
        // binds use unit 0.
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
        // The custom shader is used only for this draw; restoring null returns the batch to its
        // default shader.
        batch.setShader(this.shader);
        batch.draw(this.baseTexture, getX(), getY(), getWidth(), getHeight());
        batch.setShader(null);
    }
}
