package ch.boye.httpclientandroidlib.message;

/**
 * Stand-in for the one class the gateways import from an HTTP library that no registry serves: it
 * hands on to the pair of cz.msebera.android:httpclient, which HttpConnect posts.
 */
public class BasicNameValuePair extends cz.msebera.android.httpclient.message.BasicNameValuePair
{
	public BasicNameValuePair(String name, String value)
	{
		super(name, value);
	}
}
