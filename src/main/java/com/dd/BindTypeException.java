/*
 * Checked exception raised when a request value cannot be bound to a bean property. Besides the
 * usual message and cause, it carries a separate info string and a wrapped exception, and the
 * overridden printStackTrace prints both before its own trace.
 */
package com.dd;

public class BindTypeException extends Exception
{
	private String errInfo = null;
	private Exception err = null;

    public BindTypeException()
    {
        super();
    }

    public BindTypeException( String msg )
    {
        super( msg );
    }

    public BindTypeException( String msg, Throwable cause )
    {
        super( msg, cause );
    }

    public BindTypeException( Throwable cause )
    {
        super( cause );
    }
    
	public String getErrInfo() {
		return errInfo;
	}
	
	public Exception getErr() {
		return err;
	}
	
	public void setErrInfo(String errInfo) {
		this.errInfo = errInfo;
	}
	
	public void setErr(Exception err) {
		this.err = err;
	}
	
	@Override
	public void printStackTrace()
	{
		// Prints "null" to standard output when no info string was set.
		System.out.println(errInfo);
		if (err!=null)
			err.printStackTrace();
		super.printStackTrace();
	}
}
