/*
 * Presents a form with one text field, an OK command and a back command, and records how the user
 * leaves it. show() makes the form the current view and resets the result to 0, meaning no answer
 * yet. The CommandHandler built around the form can call the package-level submit and cancel
 * helpers. submit sets result 1 and stores the trimmed text; cancel sets result 2. Both then
 * switch back to the main view.
 */
package unnamed;

import com.lannolor.agave.Main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class InputForm extends Form
{
    private String value;
    private TextField input;
    private int result;

    private InputForm( String title )
    {
        super( title );
    }

    public InputForm( String title, String fieldLabel, String commandLabel, String backLabel )
    {
        this( title );
        InputForm form = this;
        // The field accepts at most 10 characters, and constraint 0 is TextField.ANY.
        this.input = new TextField( fieldLabel, "", 10, 0 );
        // Type 4 is Command.OK.
        Command okCommand = new Command( commandLabel, 4, 1 );
        form.append( form.input );
        form.addCommand( okCommand );
        // Type 2 is Command.BACK; it cancels the entry.
        form.addCommand( new Command( backLabel, 2, 1 ) );
        form.setCommandListener( new CommandHandler( form ) );
    }

    public final void show()
    {
        Main.getInstance().setView( this );
        // The reset follows setView, so a result from an earlier use of the form is cleared each
        // time it is shown.
        this.result = 0;
    }

    private static void returnToMain()
    {
        Main.getInstance().setView( Main.getInstance().getMainView() );
    }

    public final int getResult()
    {
        return this.result;
    }

    public final String getValue()
    {
        return this.value;
    }

    public final void setValue( String nuValue )
    {
        this.value = nuValue;
        // MIDP lets setString(null) empty the field; MicroEmulator's TextField throws on it.
        if ( nuValue == null ) nuValue = "";
        this.input.setString( nuValue );
    }

	static TextField getInput(InputForm form)
	{
		return form.input;
	}

	static void submit(InputForm form, String value)
	{
		// Text that trims to empty, such as "  ", is ignored, so the form stays on screen with
		// result and value unchanged.
		if (!value.equals("") && value.trim().length() > 0)
		{
			form.result = 1;
			form.value = value.trim();
			returnToMain();
		}
	}

	static void cancel(InputForm form, String value)
	{
		// value keeps whatever it held before, so callers should check result before reading it.
		form.result = 2;
		returnToMain();
	}
}
