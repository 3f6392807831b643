/*
 * Contract for handling a command and answering it through a Reply callback.
 */
package channel

import reply.Reply

interface CommandHandler {
    fun handleCommand(command: Command, callback: Reply)
}
