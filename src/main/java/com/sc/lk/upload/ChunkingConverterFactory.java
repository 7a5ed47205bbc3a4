/*
 * Turns a Map of part name to RequestBody into one multipart form body for Retrofit, and swaps the
 * one body given to the constructor for a wrapper that reports bytes as they are written.
 * requestBodyConverter decides per parameter type. The wrapper's writeTo pushes the real body
 * through a counting sink into the request's sink. The listener is read at each write, so one set
 * after the converter is made still gets calls.
 */
package com.sc.lk.upload;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Makes the upload's parts (a map of part name to body) one multipart body, with the file's body wrapped so
 * the listener hears of every chunk of it written.
 */
public class ChunkingConverterFactory extends Converter.Factory {
    private final RequestBody requestBody;
    private ProgressListener progressListener;

    public ChunkingConverterFactory(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Returning null lets Retrofit ask the next factory. Only a parameter declared with the
        // raw type Map itself is taken, not a Map subtype.
        if (!(type instanceof ParameterizedType) || ((ParameterizedType) type).getRawType() != Map.class) {
            return null;
        }
        return (Converter<Map<String, RequestBody>, RequestBody>) parts -> {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, RequestBody> part : parts.entrySet()) {
                // The match is by identity: only the very instance passed to the constructor is
                // counted, and any other body, even an equal one, is sent as it is.
                multipart.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + part.getKey() + "\""),
                        part.getValue() == requestBody ? new Counting() : part.getValue());
            }
            return multipart.build();
        };
    }

    private class Counting extends RequestBody {
        @Override
        public MediaType contentType() {
            return requestBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return requestBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // When the length is unknown, which RequestBody reports as -1, written never equals
            // total and done stays false.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // Example: a 10000 byte file written as 8192 then 1808 bytes gives
                    // onProgress(8192, 10000, false), then onProgress(10000, 10000, true).
                    written += byteCount;
                    if (progressListener != null) {
                        progressListener.onProgress(written, total, written == total);
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            requestBody.writeTo(buffered);
            // Without the flush the last bytes could stay in the buffer and never reach the
            // counting sink, and the final done call would not come.
            buffered.flush();
        }
    }
}
