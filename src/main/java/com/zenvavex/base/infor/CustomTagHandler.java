/*
 * Lets Html's tag handling style span tags from their inline CSS, giving each span a foreground
 * colour and, when one is given, an absolute text size. handleTag passes only span tags on.
 * onOpenSpan records where the span starts in the text and reads the element's attribute strings
 * by reflection. parseColor and parseFontSize fill the colour channels and fontSize, and
 * onCloseSpan turns them into spans over the text added in between. These positions and values are
 * held in single fields, so one span is tracked at a time.
 */
package com.zenvavex.base.infor;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.ralvarex.util.DisplayUtils;

import java.lang.reflect.Field;

import org.xml.sax.XMLReader;

public class CustomTagHandler implements Html.TagHandler {

    private Context context;
    private int fontSize;

    public CustomTagHandler(Context context) {
        this.context = context;
    }

    @Override
	public void handleTag(boolean opening, String tag, Editable editable, XMLReader reader) {
		// The tag name is compared in lower case, so SPAN and Span are handled too.
		if (tag.toLowerCase().equals("span")) {
			if (opening) {
				onOpenSpan(tag, editable, reader);
			} else {
				onCloseSpan(tag, editable, reader);
			}
		}
	}

    private int spanStart;
    public void onOpenSpan(String tag, Editable editable, XMLReader reader) {
        spanStart = editable.length();
        // -1 means no font-size was seen, so onCloseSpan adds only the colour span.
        fontSize = -1;
        try {
            // reads the attributes of the current element from the parser's internal fields
            Field elementField = reader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(reader);
            Field theAttsField = element.getClass().getDeclaredField("theAtts");
            theAttsField.setAccessible(true);
            Object attributes = theAttsField.get(element);

            Field dataField = attributes.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(attributes);
            Field lengthField = attributes.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(attributes);

            // Every string in the attribute data is scanned, so a style value holding both
            // properties sets both the colour and the size.
            for(int i = 0; i < data.length; i++){
                if(data[i] != null && data[i].contains("color:")) {
                    parseColor(data[i]);
                }
                if(data[i] != null && data[i].contains("font-size:")){
                    fontSize = parseFontSize(data[i]);
                }
            }
        } catch (NoSuchFieldException e) {
            // When the reader lacks these fields the error is only printed, and the span then gets
            // no size.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    private int spanEnd, colorRed, colorGreen, colorBlue;
    public void onCloseSpan(String tag, Editable editable, XMLReader reader){
        spanEnd = editable.length();

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(colorRed, colorGreen, colorBlue));
        editable.setSpan(colorSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (fontSize >= 0) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(fontSize);
            editable.setSpan(sizeSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void parseColor(String data){
        String value = data.replace("color:", "").trim();
        // Takes the text between "rgb(" and the first ")": "color: rgb(255, 0, 128)" gives "255,
        // 0, 128", which splits into red 255, green 0 and blue 128.
        String rgb = value.substring(value.indexOf("rgb(") + 4, value.indexOf(")"));
        String channels[] = rgb.split(",");
        colorRed = Integer.parseInt(channels[0].trim());
        colorGreen = Integer.parseInt(channels[1].trim());
        colorBlue = Integer.parseInt(channels[2].trim());
    }

    private int parseFontSize(String data){
        // Keeps only the font-size declaration: "color: rgb(0,0,0); font-size: 14px;" becomes
        // "font-size: 14px", then "14". That 14 goes through DisplayUtils.toPx with the context,
        // and AbsoluteSizeSpan takes the result as a size in pixels.
        String size = data.substring(data.indexOf("font-size:"));
        if (size.indexOf(";") >= 0) {
            size = size.substring(0, size.indexOf(";"));
        }
        size = size.replace("font-size:", "").replace("px", "");
        size = size.trim().replace(";", "");
        size = size.trim();
        return DisplayUtils.toPx(context, Integer.parseInt(size));
    }
}
