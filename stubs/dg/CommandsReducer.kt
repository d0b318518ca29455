// Stand-in for the RuStore/VK WebView map SDK's command queue reducer (not served by any
// registry). A new command is queued after the others, except that an absolute zoom (mode 2,
// SetZoomCommand) replaces any absolute zoom still waiting.
package dg

import app.zoom.ControllerCommand
import java.util.LinkedList
import java.util.Queue

class CommandsReducer {
    fun reduce(queue: Queue<ControllerCommand>, newCommand: ControllerCommand): Queue<ControllerCommand> {
        val result: Queue<ControllerCommand> = LinkedList(queue)
        if (newCommand.payload.mode == 2) {
            result.removeAll { it.payload.mode == 2 }
        }
        result.add(newCommand)
        return result
    }
}
