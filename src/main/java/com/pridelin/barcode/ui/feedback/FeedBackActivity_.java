/*
 * Wires the feedback screen to its layout. onCreate registers the activity with its own notifier
 * for the length of the parent onCreate, then sets ap_feedback_activity. Each setContentView
 * variant triggers onViewChanged, which binds etFeedback and routes clicks on btnFeedbackSend to
 * btnFeedbackSendClicked.
 */
package com.pridelin.barcode.ui.feedback;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pridelin.barcode.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedBackActivity_
    extends FeedBackActivity
    implements HasViews, OnViewChangedListener
{

    public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting back the previous notifier after the parent onCreate keeps this activity's
        // registration tied to its own notifier only.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.ap_feedback_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // etFeedback has to be bound before any click, since btnFeedbackSendClicked reads its
        // text; it is null if the layout lacks the id.
        etFeedback = ((EditText) hasViews.internalFindViewById(R.id.etFeedback));
        View view_btnFeedbackSend = hasViews.internalFindViewById(R.id.btnFeedbackSend);

        // A layout without btnFeedbackSend just gets no listener instead of a
        // NullPointerException.
        if (view_btnFeedbackSend!= null) {
            view_btnFeedbackSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedBackActivity_.this.btnFeedbackSendClicked();
                }
            });
        }
    }

}
