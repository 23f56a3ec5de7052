/*
 * A TextView for the empty-camera state: init sets the no-camera string and puts the boy or girl
 * picture above the text.
 */
package codepro.kidsonline.cameraCCTV.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import codepro.kidsonline.R

/**
 * The list screen's "no camera" view: a line of text under a picture that follows the student's
 * gender.
 */
class NoDataTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    fun init(isBoy: Boolean) {
        text = context.getString(R.string.camera_no_data)
        val picture = if (isBoy) R.drawable.no_data_boy else R.drawable.no_data_girl
        // The second argument is the top drawable and the zeros leave the other sides empty;
        // CameraListTest reads it back as compoundDrawables[1].
        setCompoundDrawablesWithIntrinsicBounds(0, picture, 0, 0)
    }
}
