package com.pelbevia.moonphotoeditor.View;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the bitmap at its own size and lets a finger trace an outline over it. When the finger
 * lifts, the outline is closed and the user chooses whether its inside or its outside is kept.
 */
public class CropView extends View {

    /**
     * The traced outline in the bitmap's pixels; each new CropView starts it empty.
     */
    public static List<Point> points = new ArrayList<>();

    /**
     * Static, so the last answer outlives the view and can be read through isInsideMode with no
     * instance. It starts true.
     */
    private static boolean insideMode = true;

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        // This replaces the shared list, so any older CropView now draws from and adds to this
        // same list.
        points = new ArrayList<>();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.WHITE);
    }

    /**
     * True when the inside of the outline is kept, false when the outside is.
     */
    public static boolean isInsideMode() {
        return insideMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn unscaled at (0,0), so touch coordinates match bitmap pixels only while the view
        // has the bitmap's size.
        canvas.drawBitmap(bitmap, 0, 0, null);
        Path path = new Path();
        // An empty list draws nothing. A single point gives a move with no line.
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to whole pixels.
        Point point = new Point((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new trace replaces the last one.
                points.clear();
                points.add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                points.add(point);
                break;
            case MotionEvent.ACTION_UP:
                points.add(point);
                // Repeating the first point closes the outline. A down, two moves and an up give
                // five points.
                points.add(points.get(0));
                // The answer comes later through the dialog. Until then insideMode keeps its
                // previous value.
                askMode();
                break;
        }
        // Redraws after every event. Other actions, such as cancel, leave the list as it is.
        invalidate();
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }

    private void askMode() {
        new AlertDialog.Builder(getContext())
                .setTitle("Keep which part?")
                .setPositiveButton("Inside", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        insideMode = true;
                    }
                })
                .setNegativeButton("Outside", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        insideMode = false;
                    }
                })
                .show();
    }
}
