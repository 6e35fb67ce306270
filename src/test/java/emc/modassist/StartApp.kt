package emc.modassist

import org.junit.Test

/**
 * The app's start, run by hand (see README): DeviceCheck on Robolectric's host, the splash timer,
 * the EULA's Accept, and the screen the app reaches.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val main = startApp()
        println("Screen: " + main.javaClass.simpleName + ": " + texts(main))
        println("Dialog: " + dialogTexts())
    }
}
