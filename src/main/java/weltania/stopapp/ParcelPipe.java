/*
 * Copies bytes on a background thread between a given stream and one end of a new pipe. Given an
 * InputStream, it pumps that stream into the pipe's write end, so a consumer reads from getReadFd.
 * Given an OutputStream, it drains the pipe's read end into it, so a producer writes to
 * getWriteFd. Each getter call starts another copying thread, and that thread closes both of its
 * streams when it finishes.
 */
package weltania.stopapp;

import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ParcelPipe implements Runnable, Closeable {

  public final ParcelFileDescriptor[] pipeFds;
  public final InputStream inputStream;
  public final OutputStream outputStream;

  public ParcelPipe(Closeable closeable) throws IOException {
    this.pipeFds = ParcelFileDescriptor.createPipe();

    if (closeable instanceof InputStream) {
      this.inputStream = (InputStream) closeable;
      this.outputStream = null;
    } else {
      this.inputStream = null;
      this.outputStream = (OutputStream) closeable;
    }
  }

  public ParcelFileDescriptor getReadFd() {
    startThread();
    return pipeFds[0];
  }

  public ParcelFileDescriptor getWriteFd() {
    startThread();
    return pipeFds[1];
  }

  @Override public void run() {
    InputStream in = inputStream != null
        ? inputStream
        : new ParcelFileDescriptor.AutoCloseInputStream(pipeFds[0]);
    OutputStream out = outputStream != null
        ? outputStream
        : new ParcelFileDescriptor.AutoCloseOutputStream(pipeFds[1]);

    byte[] buffer = new byte[1024];
    try {
      int size;
      // The loop ends when read returns -1; closing the pipe stream afterwards signals
      // end-of-stream to the other end.
      while ((size = in.read(buffer)) > 0) {
        out.write(buffer, 0, size);
      }
      out.flush();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeQuietly(in);
      IoUtils.closeQuietly(out);
    }
  }

  public final void startThread() {
    new Thread(this).start();
  }

  @Override public void close() {
    closeAll();
  }

  public final void closeAll() {
    closeFd(0);
    closeFd(1);
  }

  public final void closeFd(int index) {
    IoUtils.closeQuietly(pipeFds[index]);
    pipeFds[index] = null;
  }
}
