/*
 * Routes an InputForm's commands. A command of type OK passes the text field's current string to
 * InputForm.submit, and every other command type passes it to InputForm.cancel.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Commands of an InputForm: OK submits the entered text, any other command cancels.
 */
final class CommandHandler implements CommandListener
{
    private final InputForm form;

    CommandHandler( InputForm form )
    {
        this.form = form;
    }

    public void commandAction( Command command, Displayable displayable )
    {
        // Only the command type is checked, not its label, so any OK-type command submits.
        if ( command.getCommandType() == Command.OK )
        {
            InputForm.submit( form, InputForm.getInput( form ).getString() );
        }
        else
        {
            InputForm.cancel( form, InputForm.getInput( form ).getString() );
        }
    }
}
