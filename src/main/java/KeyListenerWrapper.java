import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

//*********************************
//*
//* CLASS KeyListenerWrapper
//*
//*********************************
// hands key events on to a listener, either at once or later on the AWT event queue
class KeyListenerWrapper implements KeyListener
{
	KeyListener listener;
	boolean useInvokeLater;
	
	public static KeyListener init(KeyListener l, boolean invokeLater)
	{
		KeyListenerWrapper w = new KeyListenerWrapper();
		w.listener = l;
		w.useInvokeLater = invokeLater;
		return(w);
	}
	
	void hand(Runnable r)
	{
		if(useInvokeLater) { EventQueue.invokeLater(r); }
		else { r.run(); }
	}
	
	public void keyPressed(final KeyEvent e) { hand(() -> listener.keyPressed(e)); }
	public void keyReleased(final KeyEvent e) { hand(() -> listener.keyReleased(e)); }
	public void keyTyped(final KeyEvent e) { hand(() -> listener.keyTyped(e)); }
}
