package com.sc.lk.upload;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Hands the upload's request body to Retrofit wrapped, so the listener hears of every chunk written. */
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
        if (type != Object.class) {
            return null;
        }
        return (Converter<Object, RequestBody>) value -> value == requestBody ? new Counting() : (RequestBody) value;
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
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (progressListener != null) {
                        progressListener.onProgress(written, total, written == total);
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            requestBody.writeTo(buffered);
            buffered.flush();
        }
    }
}
