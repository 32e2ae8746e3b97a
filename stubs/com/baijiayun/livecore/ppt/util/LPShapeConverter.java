/*
 * Stand-in for the live SDK's shape converter: turns a drawn shape into the model sent to the
 * room, with its points as fractions of the page (the view less its offsets on each side).
 */
package com.baijiayun.livecore.ppt.util;

import android.graphics.PointF;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

import java.util.ArrayList;
import java.util.List;

public class LPShapeConverter {

    /** "#rrggbb" of a colour int. */
    public static String getColorHex(int color) {
        return String.format("#%06x", color & 0xFFFFFF);
    }

    /**
     * The model of a shape. The SDK's last argument picks its wire format (0 a stroke sent in
     * pieces, 1 a whole shape); the stand-in sends every shape whole.
     */
    public static LPShapeModel getModelFromShape(Shape shape, float viewWidth, float viewHeight, float offsetWidth, float offsetHeight, int type) {
        LPShapeModel model = new LPShapeModel();
        model.id = shape.id;
        model.strokeStyle = getColorHex(shape.getPaint().getColor());
        List<PointF> points = new ArrayList<>();
        if (shape instanceof DoodleShape) {
            model.setShapeType(LPConstants.ShapeType.Doodle);
            points.addAll(((DoodleShape) shape).points);
        } else if (shape instanceof LaserShape) {
            points.add(new PointF(((LaserShape) shape).x, ((LaserShape) shape).y));
        } else if (shape instanceof TextShape) {
            model.text = ((TextShape) shape).getText();
        }
        float pageWidth = Math.max(1, viewWidth - 2 * offsetWidth), pageHeight = Math.max(1, viewHeight - 2 * offsetHeight);
        for (PointF p : points) {
            model.points.add(new float[]{(p.x - offsetWidth) / pageWidth, (p.y - offsetHeight) / pageHeight});
        }
        return model;
    }
}
