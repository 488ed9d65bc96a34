/*
 * Hosts a chat screen with two fragments, messages and participants, each created once per
 * activity instance and swapped into main_container by the bottom navigation bar. onCreate sets up
 * the listener first and then selects the messages item, which invokes the listener like a tap and
 * so places the first fragment; setupBottomBar must run before that selection for this code to
 * place it.
 */
package com.lordalin.my112;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.advice.ChatMessagesFragment;
import app.advice.ChatParticipantsFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ChatActivity extends BaseActivity {
    public Map views = new LinkedHashMap();
    private ChatMessagesFragment messagesFragment = ChatMessagesFragment.Factory.create();
    private ChatParticipantsFragment participantsFragment = ChatParticipantsFragment.Factory.create();

    private final void setupBottomBar() {
        ((BottomNavigationView) obtenerVista(R.id.chat_bottombar)).setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                return ChatActivity.onBottomBarItemSelected(ChatActivity.this, menuItem);
            }
        });
    }

    /**
     * Returns true so the tapped item is shown as selected; any other item id returns false and
     * leaves the container unchanged.
     */
    private static final boolean onBottomBarItemSelected(ChatActivity activity, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_chat_mensajes) {
            activity.showFragment(activity.messagesFragment);
            return true;
        }
        if (itemId != R.id.action_chat_participantes) {
            return false;
        }
        activity.showFragment(activity.participantsFragment);
        return true;
    }

    /**
     * replace removes whatever fragment the container holds; the same field instances are reused
     * on every switch, so switching back shows the kept fragment rather than a new one.
     */
    private final void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, fragment);
        transaction.commit();
    }

    @Override
    public View obtenerVista(int i) {
        Map map = this.views;
        View viewFindViewById = (View) map.get(i);
        if (viewFindViewById == null) {
            viewFindViewById = findViewById(i);
            if (viewFindViewById == null) {
                return null;
            }
            map.put(i, viewFindViewById);
        }
        return viewFindViewById;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        configurarToolbarSegunIntent();
        setupBottomBar();
        ((BottomNavigationView) obtenerVista(R.id.chat_bottombar)).setSelectedItemId(R.id.action_chat_mensajes);
    }
}
