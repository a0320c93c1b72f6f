/*
 * Stand-in for a command's output handler: subclasses take each line of output; this base keeps the command's
 * arguments.
 */
package unnamed;

class OutputHandler {
    final String[] args;

    OutputHandler(String[] args) {
        this.args = args;
    }

    public void appendItem(int id, String text) {
    }

    public void writeLine(int code, String line) {
    }
}
