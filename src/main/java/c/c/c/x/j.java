package c.c.c.x;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ByteArrayOutputStream whose buffers are obtained with pool.a and handed back with pool.b on growth,
 * close and finalize.
 */
public class j extends ByteArrayOutputStream
{
    private final b_2 pool;

    public j(b_2 pool, int size)
    {
        this.pool = pool;
        // The initial buffer is never smaller than 256 bytes.
        this.buf = pool.a(Math.max(size, 256));
    }

    // swaps in a larger buffer from the pool when the extra bytes do not fit
    private void expand(int extra)
    {
        if (this.count + extra <= this.buf.length) {
            return;
        }
        // Example: count 300 plus extra 100 requests 800 bytes. Doubling keeps the number of
        // buffer swaps low as the stream grows.
        byte[] newBuf = this.pool.a(2 * (extra + this.count));
        System.arraycopy(this.buf, 0, newBuf, 0, this.count);
        this.pool.b(this.buf);
        this.buf = newBuf;
    }

    @Override
    public void close() throws IOException
    {
        this.pool.b(this.buf);
        // Cleared after it is handed back, so this stream does not keep using that buffer.
        this.buf = null;
        super.close();
    }

    @Override
    public void finalize()
    {
        this.pool.b(this.buf);
    }

    @Override
    public synchronized void write(int oneByte)
    {
        expand(1);
        super.write(oneByte);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int length)
    {
        expand(length);
        super.write(buffer, offset, length);
    }
}
