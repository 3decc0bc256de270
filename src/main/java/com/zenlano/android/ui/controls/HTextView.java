package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTextView extends TextView
{
// Constructors
    /**
     * <p>Simple constructor to use when creating a view from code.</p>
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public HTextView(final Context context)
    {
        super(context);
    }

    /**
     * <p>Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.</p>
     * <p/>
     * <p>
     * The method onFinishInflate() will be called after all children have been
     * added.
     * </p>
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public HTextView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * <p>Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows
     * the theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.</p>
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may
     *                 either be an attribute resource, whose value will be retrieved
     *                 from the current theme, or an explicit style resource.
     */
    public HTextView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // flags: 1 plain, 2 bold, 4 italic, 8 underline, 16 strike-through, 32 HTML
    public static void setText(final TextView textView, final String text, final int flags)
    {
        // Only the low 16 bits are used. Only the combinations listed below are accepted, and
        // anything else, including 0, throws. Bold or italic combined with plain (1) is not
        // accepted.
        switch (flags & 0xffff)
        {
            // The current typeface is reused with a NORMAL style, which clears any bold or italic
            // left from an earlier call.
            case 1:
                // reset the view to non-styled
                textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                textView.setText(text);
                break;
            case 2:
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setText(text);
                break;
            case 4:
                textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                textView.setText(text);
                break;
            case 6:
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                textView.setText(text);
                break;
            // Underline alone leaves the typeface style as it was, so an earlier bold or italic
            // stays in place.
            case 8:
            {
                // this is underlined text
                textView.setText(text, TextView.BufferType.SPANNABLE);
                // The SPANNABLE buffer type is what allows getText to be cast to Spannable.
                final Spannable s = (Spannable) textView.getText();
                // The span covers the whole text; for empty text it has zero length.
                s.setSpan(new UnderlineSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case 10:
            {
                // this is underlined, bolded text
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setText(text, TextView.BufferType.SPANNABLE);
                final Spannable s = (Spannable) textView.getText();
                s.setSpan(new UnderlineSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case 12:
            {
                // this is underlined and italicized text
                textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                textView.setText(text, TextView.BufferType.SPANNABLE);
                final Spannable s = (Spannable) textView.getText();
                s.setSpan(new UnderlineSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case 14:
            {
                // this is underlined, italicized text and bolded text
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                textView.setText(text, TextView.BufferType.SPANNABLE);
                final Spannable s = (Spannable) textView.getText();
                s.setSpan(new UnderlineSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            // Strike-through alone leaves the typeface style as it was.
            case 16:
            {
                // this is strike-through text
                textView.setText(text, TextView.BufferType.SPANNABLE);
                final Spannable s = (Spannable) textView.getText();
                s.setSpan(new StrikethroughSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case 18:
            {
                // this is strike-through, bolded text
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setText(text, TextView.BufferType.SPANNABLE);
                final Spannable s = (Spannable) textView.getText();
                s.setSpan(new StrikethroughSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case 20:
            {
                // this is strike-through, italicized text
                textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                textView.setText(text, TextView.BufferType.SPANNABLE);
                final Spannable s = (Spannable) textView.getText();
                s.setSpan(new StrikethroughSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case 22:
            {
                // this is strike-through, bolded and italicized text
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                textView.setText(text, TextView.BufferType.SPANNABLE);
                final Spannable s = (Spannable) textView.getText();
                s.setSpan(new StrikethroughSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            // Strike-through and underline without bold or italic leave the typeface style as it
            // was.
            case 24:
            {
                // this is strike-through, underlined, text
                textView.setText(text, TextView.BufferType.SPANNABLE);
                final Spannable s = (Spannable) textView.getText();
                s.setSpan(new StrikethroughSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new UnderlineSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case 26:
            {
                // this is strike-through, underlined, bolded text
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setText(text, TextView.BufferType.SPANNABLE);
                final Spannable s = (Spannable) textView.getText();
                s.setSpan(new StrikethroughSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new UnderlineSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            // 28 (strike-through, underline and italic) has no case and throws.
            case 30:
            {
                // this is strike-through, underlined, bolded text and italicized
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                textView.setText(text, TextView.BufferType.SPANNABLE);
                final Spannable s = (Spannable) textView.getText();
                s.setSpan(new StrikethroughSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new UnderlineSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            // HTML leaves the typeface style and spans of the text unchanged and cannot be
            // combined with other flags; 33 throws.
            case 32:
                // HTML style text does not combine with any other style flags
                textView.setText(Html.fromHtml(text));
                break;
            default:
                throw new RuntimeException("Unsupported Style");
        }
    }
}
