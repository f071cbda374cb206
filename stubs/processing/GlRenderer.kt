// Stand-in for the OpenGL renderer: it keeps the state that its callers read and draws nothing.
package processing

import app.callbacks.RendererConfig
import glutil.InputFormat

class GlRenderer {
    @JvmField var initialized = false
    @JvmField var glThread: Thread? = null
    @JvmField var inputFormat = InputFormat.DEFAULT
    @JvmField var externalTextureId = 0
    @JvmField var activeTextureId = 0

    fun init(config: RendererConfig) {
        initialized = true
        glThread = Thread.currentThread()
        externalTextureId = 1
    }

    fun activateExternalTexture(textureId: Int) {
        activeTextureId = textureId
    }
}
