/*
 * Shows a seek bar that scrolls a list to the picked item index and displays that position. Each
 * show reads the first visible item from the list's LinearLayoutManager to set the bar's range and
 * start value, so the bar opens where the list already is. The list must use a LinearLayoutManager
 * or a subclass of it.
 */
package com.evtano.meilleurescitations.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtano.meilleurescitations.R;

public class GoToPositionDialog extends Dialog {
    private Context context;
    private EmptyRecyclerView recyclerView;
    private TextView positionText;
    private SeekBar seekBar;

    public GoToPositionDialog(Context context, EmptyRecyclerView recyclerView) {
        super(context);

        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Aller à la position");
        setContentView(R.layout.dialog_goto_position);
        setCancelable(true);

        positionText = (TextView) findViewById(R.id.text);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Arrow keys move one item at a time.
        seekBar.setKeyProgressIncrement(1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, including the one set in updatePosition, so the
                // list always follows the bar.
                recyclerView.scrollToPosition(progress);
                // With 50 items at position 12, this reads "12 sur 50".
                positionText.setText(String.valueOf(progress) + " sur " + recyclerView.getAdapter().getItemCount());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    @Override
    public void show() {
        super.show();

        // Called after super.show so that onCreate has run and the views exist.
        updatePosition();
    }

    private void updatePosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();

        positionText.setText(String.valueOf(position));
        // The maximum is the last index, so 50 items give 0 to 49.
        seekBar.setMax(recyclerView.getAdapter().getItemCount() - 1);
        // This fires onProgressChanged only if the value differs from the current progress. When
        // it fires, the plain number set above is replaced by the "x sur n" text.
        seekBar.setProgress(position);
    }

    public void setMax(int max) {
        // Works only after onCreate, because the seek bar is looked up there.
        seekBar.setMax(max);
    }
}
