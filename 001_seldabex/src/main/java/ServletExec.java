/*
 * Declares a final, empty subclass that takes all its behaviour from ServletExecAdapterListener.
 */
import com.seldabex.servletexec.ServletExecAdapterListener;

public final class ServletExec extends ServletExecAdapterListener
{
}
