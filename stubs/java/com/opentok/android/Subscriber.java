// Stand-in for the OpenTok client SDK's Subscriber (com.opentok.android) and its builder: a
// subscription to a stream, drawn (nowhere) by the given renderer or a plain view.
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {

    private Subscriber(Stream stream, BaseVideoRenderer renderer) {
        super(stream, renderer);
    }

    public static class Builder {
        private final Context context;
        private final Stream stream;
        private BaseVideoRenderer renderer;

        public Builder(Context context, Stream stream) {
            this.context = context;
            this.stream = stream;
        }

        public Builder renderer(BaseVideoRenderer renderer) {
            this.renderer = renderer;
            return this;
        }

        public Subscriber build() {
            return new Subscriber(stream, renderer != null ? renderer : new BaseVideoRenderer.PlainRenderer(context));
        }
    }
}
