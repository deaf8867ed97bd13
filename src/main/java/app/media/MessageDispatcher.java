/*
 * A banner channel shared by the whole process. Any code can dispatch a message through the static
 * dispatch method, and each screen subscribes through getMessages. The channel is a
 * PublishSubject, so a listener gets only the messages sent after it subscribed. Nothing is
 * buffered, and a message sent while no one listens is lost.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * In-app banners: a message dispatched from anywhere reaches every screen listening at that moment.
 */
public class MessageDispatcher {

    /**
     * The subject is serialized, so dispatch may be called from several threads without
     * overlapping onNext calls.
     */
    private static final Subject<Message, Message> messages = PublishSubject.<Message>create().toSerialized();

    public MessageDispatcher(Context context) {
    }

    public static void dispatch(Message message) {
        messages.onNext(message);
    }

    public Observable<Message> getMessages() {
        // The subject is wrapped so that listeners can receive but not emit.
        return messages.asObservable();
    }

    /**
     * A banner text; a tap opens the given screen with its extras and intent flags, if any.
     */
    public static class Message {
        private final String text;
        private final Class<? extends Activity> target;
        private final Bundle extras;
        private final int flags;

        public Message(String text, Class<? extends Activity> target, Bundle extras, int flags) {
            this.text = text;
            this.target = target;
            this.extras = extras;
            this.flags = flags;
        }

        public String getText() {
            return text;
        }

        /**
         * A message with no target makes the tap do nothing. A flags value of 0 adds no intent
         * flags.
         */
        public View.OnClickListener getClickListener(final Activity activity) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (target != null) {
                        Intent intent = new Intent(activity, target).addFlags(flags);
                        if (extras != null) {
                            intent.putExtras(extras);
                        }
                        activity.startActivity(intent);
                    }
                }
            };
        }
    }
}
