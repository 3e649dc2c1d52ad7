/*
 * Draws a round button once, at construction, into an offscreen ARGB bitmap, and onDraw only
 * copies that bitmap. The constructor sizes the bitmap, may paint a white disc, strokes a ring,
 * picks an icon path from the TypeButton value and paints it (with a second shape for some types),
 * then writes an optional label under the circle. The private path builders read the width and
 * height fields and work in a width-by-height box that PathShape maps onto the icon bounds.
 * getCross also sets internalX and internalY, which shrinks and shifts those bounds. getBitmap
 * hands out the same bitmap object, and recycle releases it.
 */
package com.prilevik.encadena.shapes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import com.prilevik.encadena.constants.ColorConstants;
import com.prilevik.encadena.enums.TypeButton;
import com.prilevik.virus2.R;

/**
 * Botón circular con icono dibujado en un bitmap.
 */
@SuppressLint("ViewConstructor")
public class ButtonImage extends View {

	/**
	 * Bitmap a dibujar.
	 */
	private Bitmap bufferBitmap;

	/**
	 * Canvas del buffer.
	 */
	private Canvas bufferCanvas;

	/**
	 * Ancho de la imagen.
	 */
	public int width;
	/**
	 * Ancho interno de la imagen.
	 */
	private int internalWidth;

	/**
	 * Alto de la imagen.
	 */
	public int height;

	/**
	 * Alto interno de la imagen.
	 */
	private int internalHeight;

	/**
	 * Posicion X.
	 */
	public int x;

	/**
	 * Posición Y.
	 */
	public int y;

	/**
	 * Posición X del icono.
	 */
	private int internalX;

	/**
	 * Posición Y del icono.
	 */
	private int internalY;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Contexto.
	 */
	public ButtonImage(Context context, int _x, int _y, int _width, int _height,
			TypeButton type, int cirColor, int cirLCol, String text) {
		super(context);

		ShapeDrawable icon = null;
		ShapeDrawable icon2 = null;

		// Any non-zero cirColor acts only as a switch: the colour values passed in are dropped, so
		// every such call gives the same look.
		if (cirColor != 0) {
			// Con color de fondo se usa el color por defecto del botón
			cirColor = ColorConstants.BUTTON_IMAGE;
			cirLCol = ColorConstants.BUTTON_IMAGE;
		}
		int buttonSpace = 0;
		// buttonSpace is a side margin of 20% of the width, added left and right when a label is
		// shown. Width 100 gives 20, so the bitmap is 140 wide and the circle runs from x 20 to
		// 120.
		if (!"".equals(text))
		{
			buttonSpace = (int) (_width*0.20f);
		}
		// base is one twentieth of the height, with integer division, so heights under 20 give 0.
		// It is both the circle's inset from the bitmap edge and the ring's stroke width; height
		// 100 gives 5.
		int base = _height / 20;
		// The extra 40% of height below the circle holds the label. It is allocated even when text
		// is empty.
		bufferBitmap = Bitmap
				.createBitmap(_width + buttonSpace*2, (int)(_height*1.40f), Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(bufferBitmap);

		// Guardamos los valores
		width = _width;
		height = _height;

		internalWidth = _width;
		internalHeight = _height;
		x = _x;
		y = _y;

		// Only getCross changes these. It runs inside the switch below, before icon.setBounds
		// reads them.
		internalX = 0;
		internalY = 0;

		// A 360-degree sweep covers the whole oval, so this shape is a full circle, or an ellipse
		// if width and height differ, filling its bounds.
		ShapeDrawable shape = new ShapeDrawable(new ArcShape(0f, 360f));

		// The path builders read the width and height fields, so those must be assigned above
		// before this switch runs. Each PathShape gets _width by _height as its standard size, and
		// the icon bounds are the same size, so paths are drawn unscaled and shifted right by
		// buttonSpace; EXIT is the exception.
		switch (type) {
		case PLAY:
			icon = new ShapeDrawable(new PathShape(getPlay(), _width, _height));
			break;

		case SYNCRO:
			icon = new ShapeDrawable(new PathShape(getSyncro(), _width, _height));
			break;

		case PAUSE:
			icon = new ShapeDrawable(new PathShape(getPause(), _width, _height));
			break;

		case NEXT:
			icon = new ShapeDrawable(new PathShape(getNext(), _width, _height));
			// RectShape has no standard size, so these bounds are plain bitmap pixels. The y range
			// halves with integers first: height 100 gives 50, then a bar from 45 to 55 that
			// reaches into the triangle base at 4/8 of the width.
			icon2 = new ShapeDrawable(new RectShape());
			icon2.getPaint().setColor(cirLCol);
			icon2.getPaint().setAntiAlias(true);
			icon2.setBounds((int)(_width*1.5f/8f)+buttonSpace, (int)(_height*4/8*.9), (_width*5/8)+buttonSpace,
					(int)(_height*4/8*1.1));
			break;

		case PREVIOUS:
			// PREVIOUS and BACK build the same left-pointing triangle and the same bar, from 3/8
			// to 6.5/8 of the width.
			icon = new ShapeDrawable(new PathShape(getBack(), _width, _height));
			icon2 = new ShapeDrawable(new RectShape());
			icon2.getPaint().setColor(cirLCol);
			icon2.getPaint().setAntiAlias(true);
			icon2.setBounds((_width*3/8)+buttonSpace, (int)(_height*4/8*.9), (int)(_width*6.5f/8f)+buttonSpace,
					(int)(_height*4/8*1.1));
			break;

		case CONFIG:
			icon = new ShapeDrawable(new PathShape(getConfig(), _width, _height));
			break;

		case RETRY:
			icon = new ShapeDrawable(new PathShape(getReplay(), _width, _height));
			break;

		case RANKING:
			icon = new ShapeDrawable(new PathShape(getRanking(), _width, _height));
			break;

		case EXIT:
			icon = new ShapeDrawable(new PathShape(getCross(), _width, _height));
			break;

		case BACK:
			icon = new ShapeDrawable(new PathShape(getBack(), _width, _height));
			icon2 = new ShapeDrawable(new RectShape());
			icon2.getPaint().setColor(cirLCol);
			icon2.getPaint().setAntiAlias(true);
			icon2.setBounds((_width*3/8)+buttonSpace, (int)(_height*4/8*.9), (int)(_width*6.5f/8f)+buttonSpace,
					(int)(_height*4/8*1.1));
			break;

		case INFORMATION:
			icon = new ShapeDrawable(new PathShape(getInfo(), _width, _height));
			// The oval spans 5/12 to 7/12 across and 2/12 to 4/12 down. It sits above the getInfo
			// stem, which starts at 5/12 down.
			icon2 = new ShapeDrawable(new OvalShape());
			icon2.getPaint().setColor(cirLCol);
			icon2.getPaint().setAntiAlias(true);
			icon2.setBounds((_width*5/12)+buttonSpace, (_height*2/12), ((_width*7/12)+buttonSpace), _height *4/12);
			break;
		case SHARE:
			icon = new ShapeDrawable(new PathShape(getShare(), _width, _height));
			// The bars get the same standard size and bounds as the circles, so both paths line
			// up.
			icon2 = new ShapeDrawable(new PathShape(getShareLines(), _width, _height));
			icon2.getPaint().setColor(cirLCol);
			icon2.getPaint().setAntiAlias(true);
			icon2.setBounds(buttonSpace, 0, _width+buttonSpace, _height);
			break;

		case LINK:
			icon = new ShapeDrawable(new PathShape(getLink(), _width, _height));
			break;

		case CONTEXT:
			icon = new ShapeDrawable(new PathShape(getContextPath(), _width, _height));
			break;
			
	
		case LEFT:
			icon = new ShapeDrawable(new PathShape(getLeftIcon(), _width, _height));
			break;
			
		case RIGHT:
			// RIGHT reuses the play triangle.
			icon = new ShapeDrawable(new PathShape(getPlay(), _width, _height));
			break;	
		
		 default:
			// Any other type gets a plain oval filling the whole icon bounds.
			icon = new ShapeDrawable(new OvalShape());
			break;
		}

		shape.getPaint().setAntiAlias(true);

		// Dibujamos el fondo
		if (cirColor != 0) {
			// The disc is white whatever colours are passed. It uses the same bounds as the ring
			// drawn over it.
			shape.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
			shape.getPaint().setColor(Color.WHITE);
			shape.setBounds(base+buttonSpace, base, (_width + buttonSpace) - base, _height - base);
			shape.draw(bufferCanvas);
		}

		int borderColor = cirColor;
		// When cirColor is 0, borderColor stays 0, which is a fully transparent border, unless
		// cirLCol is BUTTON_CONTROL.
		if (cirLCol == ColorConstants.BUTTON_CONTROL) {
			borderColor = ColorConstants.BUTTON_CONTROL;
		}

		// Dibujamos el borde
		shape.setBounds(base+buttonSpace, base, (_width + buttonSpace) - base, _height - base);
		shape.getPaint().setColor(borderColor);
		shape.getPaint().setStyle(Paint.Style.STROKE);
		// The stroke is centred on the oval edge, so half of it (base/2) falls outside the bounds.
		// The inset of base keeps it inside the bitmap; base 5 puts the outer edge at 2.5 px.
		shape.getPaint().setStrokeWidth(base);
		shape.setBounds(base+buttonSpace, base, (_width + buttonSpace) - base, _height - base);
		shape.draw(bufferCanvas);
		// Dibujamos el icono
		icon.getPaint().setColor(cirLCol);
		icon.getPaint().setAntiAlias(true);
		// For EXIT, getCross has set internalX and internalY to 15%, so PathShape scales the cross
		// onto a box 85% as large. For width 100 the cross spans 0 to 80, is scaled to 0 to 68 and
		// is shifted to 15 to 83, plus buttonSpace.
		icon.setBounds(internalX+buttonSpace, internalY, _width+buttonSpace, _height);

		// Only the CONFIG icon is turned, by -45 degrees about the circle centre. save and restore
		// limit the rotation to this one draw, so the label is not turned.
		if (type == TypeButton.CONFIG) {
			bufferCanvas.save();
			bufferCanvas.rotate(-45.0f,(buttonSpace*2+_width)/2,_height/2);
			icon.draw(bufferCanvas);
			bufferCanvas.restore();
		} else {
			icon.draw(bufferCanvas);
		}

		// icon2 is painted after icon, so it lies on top of it.
		if (icon2 != null) {
			icon2.draw(bufferCanvas);
		}
		
		if (!"".equals(text)) {
			Paint textPaint = new Paint();
			textPaint.setColor(ColorConstants.BUTTON_IMAGE);
			// The size is measured against the button_games string rather than the label itself.
			// It uses the full bitmap width and 40% of the height.
			float textSize = TextShapeUtils.getTextSize((_width+buttonSpace*2), (int)(_height*0.40f),
					getContext().getString(R.string.button_games), textPaint);
		    textPaint.setTextSize(textSize);
		    textPaint.setAntiAlias(true);
			Rect textBounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			int textWidth = textBounds.width();
			// Centres the label under the circle using integer halves. Width 100, buttonSpace 20
			// and a 60 px label give x 40, so the label spans 40 to 100 of a 140 px bitmap. The
			// baseline at 1.25 of the height falls in the strip below the circle.
			float posX = (_width/2 - textWidth/2)+buttonSpace;
			bufferCanvas.drawText(text, posX, _height*1.25f, textPaint);
		}
	}

	/**
	 * Dibujamos. {@inheritDoc}.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Copies the bitmap built in the constructor, offset by the public x and y fields. Nothing
		// is rebuilt here, so later changes to width, height or the colours do not show.
		canvas.drawBitmap(bufferBitmap, x, y, null);
	}

	/**
	 * Obtiene el bitmap.
	 * 
	 * @return
	 */
	public Bitmap getBitmap() {
		// Returns the buffer itself, not a copy. It is no longer usable after recycle.
		return bufferBitmap;
	}

	/**
	 * Path del play.
	 * 
	 * @return El path
	 */
	private Path getPlay() {
		// x values come from height and y values from width. For a square 120 button the corners
		// are (30,30), (100,60) and (30,90), a triangle pointing right.
		Path result = new Path();

		result.moveTo((height * 1) / 4, (width * 1) / 4);
		result.lineTo((height * 5) / 6, (width * 1) / 2);
		result.lineTo((height * 1) / 4, (width * 3) / 4);
		result.lineTo((height * 1) / 4, (width * 1) / 4);
		return result;
	}

	private Path getLeftIcon() {
		Path result = new Path();

		// Mirror of getPlay: the base is at three quarters and the tip at one sixth, so the
		// triangle points left.
		result.moveTo((height * 3) / 4, (width * 1) / 4);
		result.lineTo((height * 1) / 6, (width * 1) / 2);
		result.lineTo((height * 3) / 4, (width * 3) / 4);
		result.lineTo((height * 3) / 4, (width * 1) / 4);
		return result;
	}
	
	/**
	 * Cruz.
	 * 
	 * @return Path
	 */
	private Path getCross() {
		// These assignments feed the icon bounds in the constructor. The cross is built in an 80%
		// box, and the 15% offset moves it into the circle.
		internalWidth = (int) (width * .80);
		internalHeight = (int) (height * .80);

		internalX = (int) (width * .15);
		internalY = (int) (height * .15);

		Path result = new Path();
		// Twelve points trace the outline of an X, with every corner on quarter steps of the 80%
		// box. internalWidth 80 gives columns at 0, 20, 40, 60 and 80.
		result.moveTo((internalWidth) / 4, 0f);
		result.lineTo((internalWidth * 2) / 4, (internalHeight) / 4);
		result.lineTo((internalWidth * 3) / 4, 0f);
		result.lineTo(internalWidth, (internalHeight) / 4);
		result.lineTo((internalWidth * 3) / 4, (internalHeight * 2) / 4);
		result.lineTo(internalWidth, (internalHeight * 3) / 4);
		result.lineTo((internalWidth * 3) / 4, internalHeight);
		result.lineTo((internalWidth * 2) / 4, (internalHeight * 3) / 4);
		result.lineTo((internalWidth) / 4, internalHeight);
		result.lineTo(0f, (internalHeight * 3) / 4);
		result.lineTo((internalWidth) / 4, (internalHeight * 2) / 4);
		result.lineTo(0f, (internalHeight) / 4);

		return result;
	}

	/**
	 * Info.
	 * 
	 * @return Path
	 */
	private Path getInfo() {
		Path result = new Path();
		// The top edge of the stem slopes from 5/12 down to 6/12 of the height.
		result.moveTo(5 * width / 12, 5 * height / 12);
		result.lineTo(7 * width / 12, 6 * height / 12);
		result.lineTo(7 * width / 12, 10 * height / 12);
		result.lineTo(5 * width / 12, 10 * height / 12);
		result.lineTo(5 * width / 12, 5 * height / 12);
		return result;
	}

	/**
	 * Config.
	 * 
	 * @return
	 */
	private Path getConfig() {
		Path result = new Path();
		// arcTo first draws a line to each arc's start, and angles run clockwise from the x axis.
		// The first arc is the left half of a head centred at (5/12, 4/12). The path then cuts a
		// U-shaped slot from the top down to a round bottom at 5/12. The third arc forms the
		// head's right half before the stem runs down to 10/12.
		result.moveTo(5 * width / 12, 7 * height / 12);
		result.arcTo(
				new RectF(3 * width / 12, 2 * height / 12, 7 * width / 12,
						6 * height / 12), 90f, 180f);
		result.lineTo(5 * width / 12, 4 * height / 12);
		result.arcTo(
				new RectF(5 * width / 12, 3 * height / 12, 7 * width / 12,
						5 * height / 12), 180f, -180f);
		result.lineTo(7 * width / 12, 2 * height / 12);
		result.arcTo(
				new RectF(5 * width / 12, 2 * height / 12, 9 * width / 12,
						6 * height / 12), 270f, 180f);
		result.lineTo(7 * width / 12, 10 * height / 12);
		result.lineTo(5 * width / 12, 10 * height / 12);
		result.lineTo(5 * width / 12, 5 * height / 12);
		return result;
	}

	/**
	 * Siguiente.
	 * 
	 * @return Path
	 */
	private Path getNext() {
		Path result = new Path();

		// Triangle with its base at half the width and its tip at 7/8. The bar set in the
		// constructor meets its base.
		result.moveTo((width * 4) / 8, (height * 2.5f) / 8);
		result.lineTo((width * 4) / 8, (height * 5.5f) / 8);
		result.lineTo((width * 7) / 8, (height * 4) / 8);

		result.lineTo((width * 4) / 8, (height * 2.5f) / 8);
		return result;
	}

	/**
	 * Recuperar el path de la flecha para atras.
	 * 
	 * @return Path
	 */
	private Path getBack() {
		Path result = new Path();

		// Same as getNext, but the tip is at 1/8, so it points left.
		result.moveTo((width * 4) / 8, (height * 2.5f) / 8);
		result.lineTo((width * 4) / 8, (height * 5.5f) / 8);
		result.lineTo((width * 1) / 8, (height * 4) / 8);

		result.lineTo((width * 4) / 8, (height * 2.5f) / 8);
		return result;
	}

	/**
	 * Replay.
	 * 
	 * @return
	 */
	private Path getReplay() {
		Path result = new Path();

		result.moveTo((width)*.5f, (height * 1) / 8);
		// The outer arc has radius 2.5/8 and runs 300 degrees counter-clockwise from the top to
		// 330. The inner arc, radius 1.5/8, returns clockwise, so the ring leaves a 60-degree gap
		// at upper right.
		result.arcTo(
				new RectF((width * 1.5f) / 8, (height * 1.5f) / 8,
						(width * 6.5f) / 8, (height * 6.5f) / 8), 270f, -300f);
		result.arcTo(
				new RectF((width * 2.5f) / 8, (height * 2.5f) / 8,
						(width * 5.5f) / 8, (height * 5.5f) / 8), 330f, 300f);

		// Arrowhead near the top of the ring, with its tip pointing right at 5.5/8.
		result.moveTo((width * 3.5f) / 8, (height *.5f) / 8);
		result.lineTo((width * 3.5f) / 8, (height * 3.5f) / 8);
		result.lineTo((width * 5.5f) / 8, (height * 2) / 8);

		result.lineTo((width * 3.5f) / 8, (height *.5f) / 8);
		return result;
	}

	/**
	 * Paths para pause.
	 * 
	 * @return
	 */
	private Path getPause() {
		Path result = new Path();

		// Two bars, each 2/12 wide and 6/12 tall, with a 2/12 gap between them. Width 120 gives x
		// 30 to 50 and 70 to 90.
		result.moveTo((3 * width) / 12, (3 * height) / 12);
		result.lineTo((5 * width) / 12, (3 * height) / 12);
		result.lineTo((5 * width) / 12, (9 * height) / 12);
		result.lineTo((3 * width) / 12, (9 * height) / 12);
		result.lineTo((3 * width) / 12, (3 * height) / 12);

		result.moveTo((7 * width) / 12, (3 * height) / 12);
		result.lineTo((9 * width) / 12, (3 * height) / 12);
		result.lineTo((9 * width) / 12, (9 * height) / 12);
		result.lineTo((7 * width) / 12, (9 * height) / 12);
		result.lineTo((7 * width) / 12, (3 * height) / 12);

		return result;
	}

	/**
	 * El path de la medalla.
	 * 
	 * @return
	 */
	private Path getRanking() {
		Path result = new Path();

		// The first three contours are half-ellipse cups hanging from a flat top, all reaching
		// down to 8/12. The outer one spans 3/12 to 9/12, the second is slightly narrower, and the
		// third spans 4/12 to 8/12 with its top at 2/12.
		result.moveTo((3 * width) / 12, (3 * height) / 12);
		result.lineTo((9 * width) / 12, (3 * height) / 12);
		result.arcTo(
				new RectF((3 * width) / 12, (-2 * height) / 12,
						(9 * width) / 12, (8 * height) / 12), 180, -180);

		result.setFillType(Path.FillType.INVERSE_EVEN_ODD);
		result.moveTo((3.5f * width) / 12, (3.3f * height) / 12);
		result.lineTo((8.5f * width) / 12, (3.3f * height) / 12);
		result.arcTo(
				new RectF((3.5f * width) / 12, (-1.4f * height) / 12,
						(8.5f * width) / 12, (8f * height) / 12), 180, -180);

		// Fill type belongs to the whole path, so EVEN_ODD, the last one set, applies when drawn.
		// Areas covered by an even number of cups stay empty.
		result.setFillType(Path.FillType.EVEN_ODD);
		result.moveTo((8 * width) / 12, (2 * height) / 12);
		result.lineTo((4 * width) / 12, (2 * height) / 12);
		result.arcTo(
				new RectF((4 * width) / 12, (-4 * height) / 12,
						(8 * width) / 12, (8 * height) / 12), 180, -180);

		// A stem from 8/12 to 9/12 that widens into a foot spanning 4/12 to 8/12 at the bottom.
		result.moveTo((6.5f * width) / 12, (8 * height) / 12);
		result.lineTo((6.5f * width) / 12, (9 * height) / 12);
		result.lineTo((8 * width) / 12, (10 * height) / 12);
		result.lineTo((4 * width) / 12, (10 * height) / 12);
		result.lineTo((5.5f * width) / 12, (9 * height) / 12);
		result.lineTo((5.5f * width) / 12, (8 * height) / 12);

		return result;
	}

	/**
	 * Syncro.
	 * 
	 * @return
	 */
	private Path getSyncro() {
		Path result = new Path();

		result.moveTo((width) * 1.5f, (height * 4) / 8);
		// Two 120-degree ring segments with the same radii as getReplay, one at upper left from
		// 180 to 300 and one at lower right from 0 to 120. Each segment is closed by its inner arc
		// running back.
		result.arcTo(
				new RectF((width * 1.5f) / 8, (height * 1.5f) / 8,
						(width * 6.5f) / 8, (height * 6.5f) / 8), 180f, 120f);
		result.arcTo(
				new RectF((width * 2.5f) / 8, (height * 2.5f) / 8,
						(width * 5.5f) / 8, (height * 5.5f) / 8), 300f, -120f);

		result.moveTo((width) * 6.5f, (height * 4) / 8);
		result.arcTo(
				new RectF((width * 1.5f) / 8, (height * 1.5f) / 8,
						(width * 6.5f) / 8, (height * 6.5f) / 8), 0f, 120f);
		result.arcTo(
				new RectF((width * 2.5f) / 8, (height * 2.5f) / 8,
						(width * 5.5f) / 8, (height * 5.5f) / 8), 120f, -120f);

		// Arrowheads at the segment ends. The left one points down to 6/8 beside the ring's left
		// side, and the right one points up to 2/8 over its right side.
		result.moveTo((width * .5f) / 8, (height * 4.0f) / 8);
		result.lineTo((width * 3.5f) / 8, (height * 4.0f) / 8);
		result.lineTo((width * 2) / 8, (height * 6.0f) / 8);
		result.lineTo((width * .5f) / 8, (height * 4.0f) / 8);

		result.moveTo((width * 4.5f) / 8, (height * 4) / 8);
		result.lineTo((width * 7.5f) / 8, (height * 4) / 8);
		result.lineTo((width * 6) / 8, (height * 2) / 8);
		result.lineTo((width * 4.5f) / 8, (height * 4) / 8);

		return result;
	}

	/**
	 * Share path.
	 * 
	 * @return
	 */
	private Path getShare() {
		Path result = new Path();

		// The three circles share a radius of 1.2/12 of the width. getShareLines draws the bars
		// between their centres.
		result.addCircle((3 * width) / 12, (6 * height) / 12,
				(width * 1.2f) / 12, Path.Direction.CW);
		result.addCircle((width * 7.5f) / 12, (height * 3.5f) / 12,
				(width * 1.2f) / 12, Path.Direction.CW);
		result.addCircle((width * 7.5f) / 12, (height * 8.5f) / 12,
				(width * 1.2f) / 12, Path.Direction.CW);
		return result;
	}

	/**
	 * Share path: the bars between the circles.
	 * 
	 * @return
	 */
	private Path getShareLines() {
		Path result = new Path();
		// close is half a bar's thickness. Each bar is a thin quad running from the left circle
		// centre to one of the right circle centres; height 100 gives bars 4 px thick.
		float close = 0.02f * height;
		result.moveTo((3 * width) / 12, (6 * height) / 12 + close);
		result.lineTo((width * 7.5f) / 12, (height * 3.5f) / 12 + close);
		result.lineTo((width * 7.5f) / 12, (height * 3.5f) / 12 - close);
		result.lineTo((3 * width) / 12, (6 * height) / 12 - close);
		result.lineTo((3 * width) / 12, (6 * height) / 12 + close);

		result.moveTo((3 * width) / 12, (6 * height) / 12 + close);
		result.lineTo((width * 7.5f) / 12, (height * 8.5f) / 12 + close);
		result.lineTo((width * 7.5f) / 12, (height * 8.5f) / 12 - close);
		result.lineTo((3 * width) / 12, (6 * height) / 12 - close);
		result.lineTo((3 * width) / 12, (6 * height) / 12 + close);

		return result;
	}

	/**
	 * Path para el icono de contexto.
	 * 
	 * @return
	 */
	private Path getContextPath() {
		Path result = new Path();
		// Three 2/12 squares stacked in the middle column at 1/12, 5/12 and 9/12 down. They do not
		// overlap.
		result.addRect((5 * width / 12), 1 * height / 12, (7 * width /
				12), (3 * height / 12), Path.Direction.CW);
		result.addRect((5 * width / 12), 5 * height / 12, (7 * width /
				12), (7 * height / 12), Path.Direction.CW);
		result.setFillType(Path.FillType.EVEN_ODD);
		result.addRect((5 * width / 12), 9 * height / 12, (7 * width /
				12), (11 * height / 12), Path.Direction.CW);
		return result;
	}

	/**
	 * Path para el icono de enlace.
	 * 
	 * @return
	 */
	private Path getLink() {
		Path result = new Path();
		
		// An arch of two arcs centred at (3/6, 2/6). The outer arc sweeps 190 degrees over the
		// top, from 175 to 5, and the inner arc, inset by space (5% of the height), sweeps back.
		result.moveTo(2 * width / 6, 2 * height / 6);
		result.arcTo(
				new RectF(2 * width / 6,1 * height / 6, 4 * width / 6, 3 * height / 6),
				175f, 190f);
		
		float space = 0.05f * height;
		result.moveTo(2 * width / 6 + space, 2 * height / 6);
		result.arcTo(
				new RectF(2 * width / 6 + space,1 * height / 6+ space,
						4 * width / 6- space, 3 * height / 6- space),
				5, -190f);
		
		result.moveTo( 1.5f * width / 6, 2 * height / 6);
		// The body is a rectangle from 1.2/6 to 4.8/6 across and 2/6 to 4.5/6 down, starting at
		// the arch's centre line.
		result.addRect(1.2f * width / 6, 2 * height / 6,
				4.8f * width / 6, 4.5f * height / 6,
				Path.Direction.CW);

		// A right-pointing triangle inside the body.
		result.moveTo(2.5f * width / 6, 2.5f * height / 6);
		result.lineTo(2.5f * width / 6, 4f * height / 6);
		result.lineTo(4 * width / 6, 3.25f * height / 6);
		result.lineTo(2.5f * width / 6, 2.5f * height / 6);
		return result;
	}
	
	/**
	 * Recycle.
	 */
	public void recycle()
	{
		// Releases the bitmap's pixels. Afterwards getBitmap returns null and onDraw must not run.
		// A second call would throw NullPointerException, because bufferBitmap is already null.
		bufferCanvas = null;
		bufferBitmap.recycle();
		bufferBitmap = null;
	}
}
