/*
 * Multipart HTTP entity that reports upload progress: writeTo wraps the destination stream so each
 * array write adds its length to a running total, which is handed to the listener.
 */
package unnamed;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressRequestBody extends MultipartEntity {

    private final ProgressListener listener;

    public ProgressRequestBody(ProgressListener progressListener) {
        super();
        this.listener = progressListener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A new wrapper is made on each call, so the total restarts at zero every time the entity
        // is written.
        super.writeTo(new ProgressOutputStream(out, listener));
    }

    public interface ProgressListener {

        void onProgress(long allBytes);
    }

    public class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        /**
         * Cumulative, not per write: writes of 4096 then 100 bytes report 4096 then 4196.
         */
        private long bytesWritten;

        public ProgressOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            bytesWritten = 0L;
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            out.write(buffer);
            bytesWritten += buffer.length;
            listener.onProgress(bytesWritten);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // FilterOutputStream sends these bytes through write(int), which is not overridden, so
            // they are counted once, here.
            super.write(buffer, offset, length);
            bytesWritten += length;
            listener.onProgress(bytesWritten);
        }
    }
}
