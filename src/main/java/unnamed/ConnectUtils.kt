/*
 * Connection states, of which only Connecting and Connected allow stopping, and a marker for
 * expected exceptions.
 */
package unnamed

object ConnectUtils {

    enum class State(val canStop: Boolean = false) {
        Idle, Connecting(true), Connected(true), Stopping, Stopped, Error;
    }

    interface ExpectedException
    class ExpectedExceptionWrapper(e: Exception) : Exception(
            e.localizedMessage, e
    ), ExpectedException

}
