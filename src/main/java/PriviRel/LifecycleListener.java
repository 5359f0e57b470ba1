/*
 * Declares callbacks for connection open and close, errors, warnings, informational messages, and
 * begin and end events.
 */
package PriviRel;

public interface LifecycleListener
{	
	public void onOpen(String connectionDetails);
	
	public void onClose(String connectionDetails);
	
	public void onError(int errorCode, String errorMessage);
	
	public void onWarning(String warn);
	
	public void onInfo(String message);
	
	public void onBegin();
	
	public void onEnd();   
}
