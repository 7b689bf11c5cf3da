/*
 * Plugs this app's own MessagesAdapter into the shared messages list screen by overriding its
 * adapter factory hook.
 */
package com.prinevel.thun.messages;

import com.prinevel.messages.core.StellarMessages;

import java.util.List;

import messages.ui.MessagesFragment;

/**
 * The messages list drawn with the Thun rows.
 */
public class MessagesListFragment extends MessagesFragment {

    @Override
    protected messages.ui.MessagesAdapter createAdapter(List<StellarMessages.Model.Message> messages) {
        // The unqualified name resolves to this package's MessagesAdapter, which has to be a
        // messages.ui.MessagesAdapter to match the return type.
        return new MessagesAdapter(messages, this);
    }
}
