/*
 * Request whose response bytes are decoded as a String and passed to the listener. The charset
 * name comes from e_2.b applied to the response's b field, and an unsupported name falls back to
 * the platform default charset. The constructor without a method argument passes 0 as the method.
 */
package c.c.c.x;

import c.c.c.n;
import c.c.c.p;

import java.io.UnsupportedEncodingException;

public class k extends n<String>
{
    private final p.b_2<String> listener;

    public k(int method, String url, p.b_2<String> listener, p.a errorListener)
    {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public k(String url, p.b_2<String> listener, p.a errorListener)
    {
        this(0, url, listener, errorListener);
    }

    @Override
    protected void deliverResponse(String response)
    {
        this.listener.onResponse(response);
    }

    @Override
    protected p<String> parseNetworkResponse(c.c.c.k networkResponse) {
        String string;
        try {
            string = new String(networkResponse.a, e_2.b(networkResponse.b));
        }catch (UnsupportedEncodingException encodingException) {
            string = new String(networkResponse.a);
        }
        return p.c(string, e_2.a(networkResponse));
    }
}
