package com.pelvano.expertfavor.chat;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvano.expertfavor.MainActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Screen steps the chat tests share. */
final class Chat {
    private Chat() {
    }

    /** Opens the messages tab on its chat list (0) or friend list (1). */
    static ListView tab(MainActivity main, int which) {
        main.findViewById(R.id.message_layout).performClick();
        main.getSupportActionBar().getCustomView().findViewById(which == 0 ? R.id.btn_msg : R.id.btn_friend).performClick();
        Ui.settle(200);
        return main.findViewById(which == 0 ? R.id.msg_list : R.id.friend_list);
    }

    /** Taps row position of a list. */
    static void tap(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        Ui.settle(200);
    }

    /** The content of the popup window last shown. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Class<?> type, String name, Object of) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(of);
    }
}
