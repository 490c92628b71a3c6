/*
 * Holds an optional TextClassifier for a TextView. getTextClassifier returns the one set here,
 * otherwise the classifier from the system TextClassificationManager, otherwise
 * TextClassifier.NO_OP.
 */
package weltania.stopapp;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

import androidx.core.util.Preconditions;

/**
 * Setter and getter for TextClassifier.
 */
public final class TextClassifierHolder {

    public TextView textView;
    public TextClassifier textClassifier;

    public TextClassifierHolder(TextView textView) {
        Preconditions.checkNotNull(textView);
        this.textView = textView;
    }

    public TextClassifier getTextClassifier() {
        if (this.textClassifier != null) {
            return this.textClassifier;
        }
        TextClassificationManager tcm =
                this.textView.getContext().getSystemService(TextClassificationManager.class);
        if (tcm != null) {
            return tcm.getTextClassifier();
        }
        return TextClassifier.NO_OP;
    }

    public void setTextClassifier(TextClassifier textClassifier) {
        // Passing null makes the next getTextClassifier call fall back to the system service
        // again.
        this.textClassifier = textClassifier;
    }

}
