/*
 * Presents a net promoter score survey for a message passed in the intent: the message header
 * becomes the title, the body fills the text view, and a list offers scores from 10 down to 0.
 * Each score gets a color blended from the best, mediocre and worst resource colors. Tapping a row
 * submits that score for the message's relevant pass transaction. When the submission completes, a
 * success dialog appears, and its OK button closes the screen. The adapter is attached before the
 * ratings are added, and each row reads its label and color from its rating.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumerMessage;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.selbetia.passconnect.views.CircleView;
import com.smoothiefactory.passconnect.R;

import java.util.ArrayList;
import java.util.List;

public class PerformNpsActivity extends BaseActivity {

    /**
     * Must be present in the intent; onCreate reads it, and performNps uses it later.
     */
    private PMConsumerMessage message;
    ArrayAdapter<NpsRating> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perform_nps);

        TextView textView = (TextView) findViewById(R.id.textView);
        ListView listView = (ListView) findViewById(R.id.listView);

        message = getIntent().getParcelableExtra("message");
        setTitle(message.getMessageHeader());
        textView.setText(message.getMessageBody());

        // The adapter must exist before fillRatings, which fills it at the end of
        // onCreate.
        adapter = new Adapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                // Rows are in descending score order, so position 0 is score 10 and position 10 is
                // score 0.
                NpsRating rating = adapter.getItem(position);
                performNps(rating.getScore());
            }
        });

        fillRatings();
    }

    private void performNps(int score) {
        // The request starts at once. The progress dialog is dismissed before the success dialog
        // is shown.
        PassMarketConsumerAPI.performNps(message.getRelevantPassTransactionId(), score,
                new ProgressDialogConnectionListener(this, new ErrorHandler.Authorization(this)) {
                    @Override
                    public void onCompleted(Object data) {
                        // The completion data is cast to Void and not otherwise used.
                        showSuccessDialog((Void) data);
                    }

                    public void showSuccessDialog(Void data) {
                        dismissProgressDialog();
                        new AlertDialog.Builder(PerformNpsActivity.this)
                                .setTitle(R.string.nps_success_title)
                                .setMessage(R.string.nps_success_message)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The screen closes only after the user acknowledges the
                                        // success dialog.
                                        finish();
                                    }
                                }).show();
                    }
                }).start();
    }

    // Fills the list with scores 10..0, blending colors between the best, mediocre and worst colors
    private void fillRatings() {
        List<NpsRating> ratings = new ArrayList<>();
        Resources resources = getResources();
        int high = resources.getColor(R.color.nps_best);
        int low = resources.getColor(R.color.nps_worst);
        int middle = resources.getColor(R.color.nps_mediocre);

        // Counting down puts the best score at the top of the list.
        for (int score = 10; score >= 0; score--) {
            // Only scores 10, 5 and 0 get exact resource colors and text labels; every other score
            // gets a blended color and an empty label.
            if (score == 10) {
                ratings.add(new NpsRating(score, high, resources.getString(R.string.nps_score_best)));
            }
            else if (score == 0) {
                ratings.add(new NpsRating(score, low, resources.getString(R.string.nps_score_worst)));
            }
            else if (score == 5) {
                ratings.add(new NpsRating(score, middle, resources.getString(R.string.nps_score_mediocre)));
            }
            else {
                int highEnd;
                int colorStart;

                // Scores above 5 blend between the best and mediocre colors, and scores below 5
                // between the worst and mediocre colors.
                if (score > 5) {
                    highEnd = 10;
                    colorStart = high;
                } else {
                    highEnd = 0;
                    colorStart = low;
                }

                // The range is 5 on both sides, since the ends are 10 and 0.
                int range = Math.abs(5 - highEnd);
                float offset = Math.abs(5 - score);

                // Worked example: score 8 gives offset 3, ratio 0.6 and middleRatio 0.4, so each
                // channel is 60% best and 40% mediocre. Score 6 gives ratio 0.2, close to
                // mediocre. Score 1 gives offset 4 and ratio 0.8, mostly worst.
                float ratio = offset / (float) range;
                float middleRatio = 1 - ratio;

                // Each channel is rounded to an int. Color.rgb then builds an opaque color, so any
                // alpha in the resource colors is dropped.
                int r = Math.round((Color.red(colorStart) * ratio) + (Color.red(middle) * middleRatio));
                int g = Math.round((Color.green(colorStart) * ratio) + (Color.green(middle) * middleRatio));
                int b = Math.round((Color.blue(colorStart) * ratio) + (Color.blue(middle) * middleRatio));

                ratings.add(new NpsRating(score, Color.rgb(r, g, b), ""));
            }
        }
        // Filling the adapter in one call updates the list after all 11 ratings are built.
        adapter.addAll(ratings);
    }

    /**
     * The base ArrayAdapter inflates nps_list_item and writes each rating's toString into
     * R.id.textView. This subclass adds the label and the color.
     */
    private static class Adapter extends ArrayAdapter<NpsRating> {
        private static class ViewHolder {
            private TextView title;
            private TextView detail;
            private CircleView circle;

            public ViewHolder(TextView title, TextView detail, CircleView circle) {
                this.title = title;
                this.detail = detail;
                this.circle = circle;
            }

            public TextView getTitle() {
                return title;
            }

            public TextView getDetail() {
                return detail;
            }

            public CircleView getCircle() {
                return circle;
            }
        }

        public Adapter(Context context) {
            super(context, R.layout.nps_list_item, R.id.textView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base call inflates a new row or reuses convertView, and sets the score text.
            convertView = super.getView(position, convertView, parent);
            NpsRating item = getItem(position);

            // The holder is created only the first time a row view is seen, so the child lookups
            // run once per view even when the view is recycled.
            if (convertView.getTag() == null) {
                convertView.setTag(new ViewHolder(
                        (TextView) convertView.findViewById(R.id.textView),
                        (TextView) convertView.findViewById(R.id.detailTextView),
                        (CircleView) convertView.findViewById(R.id.circleView)));
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.getDetail().setText(item.getLabel());
            // The same color tints both the score text and the circle.
            viewHolder.getTitle().setTextColor(item.getColor());
            viewHolder.getCircle().setColor(item.getColor());

            return convertView;
        }
    }

    /**
     * An immutable score, color and label shown in one list row.
     */
    static class NpsRating {
        private int score;
        private int color;
        private String label;

        public NpsRating(int score, int color, String label) {
            this.score = score;
            this.color = color;
            this.label = label;
        }

        public int getScore() {
            return score;
        }

        public int getColor() {
            return color;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows this text in the row, so each row displays the bare score number.
            return String.valueOf(score);
        }
    }
}
