/*
 * Specializes a drawing-capture view for signatures by painting a sign-here guide, a horizontal
 * baseline with an X mark at its left end, whenever the base class invokes onClear. Both
 * constructors finish in ctor_common, which sets up the shared stroke paint. The XML constructor
 * runs applyAttributes first. Because setSignHereColor updates the field as well as the paint, the
 * later setColor in ctor_common keeps an attribute-supplied color instead of resetting it to red.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public final class SignatureCaptureControl extends DrawingCaptureView
{
	public SignatureCaptureControl( Context context )
	{
		super( context );
		ctor_common( context );
	}

	public SignatureCaptureControl( Context context, AttributeSet attributeSet )
	{
		super( context, attributeSet );

		// Runs after super returns, so the field initializers have already created _signHerePaint.
		applyAttributes( attributeSet );
		ctor_common( context );
	}

	// -------------------------------------------------------------------------
	// Private
	// -------------------------------------------------------------------------

	private void ctor_common( Context context )
	{
		setScaledDimensions( 235, 75 );
		setInstructionsText( "Begin signing at any time.  Press Clear to re-do, or Save when complete." );

		_signHerePaint.setColor( _signHereColor );

		_signHerePaint.setStyle( Paint.Style.STROKE );

		_signHerePaint.setStrokeWidth( 3 );

		_signHerePaint.setStrokeCap( Paint.Cap.ROUND );

		_signHerePaint.setStrokeJoin( Paint.Join.BEVEL );

		_signHerePaint.setDither( false );
		_signHerePaint.setAntiAlias( true );
	}

	private void applyAttributes( AttributeSet attributeSet )
	{
		int attribCount = attributeSet.getAttributeCount();
		for ( int i = 0; i < attribCount; ++i )
		{
			String attrName = attributeSet.getAttributeName( i );
			// Names are compared exactly, and if several attributes match, the last one wins.
			// Color.parseColor throws IllegalArgumentException for a value it cannot parse.
			if ( attrName.equals( "signhere_color" ) )
			{
				int color = Color.parseColor( attributeSet
						.getAttributeValue( i ) );

				setSignHereColor( color );
			}
		}
	}

	private void DrawSignHereLine( Canvas canvas )
	{
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Every offset scales with the canvas size. For a 500 by 200 canvas, padding is 10,
		// padCharBottom 25, padCharHorz 12, padSideHorz 20 and baseOffsetVert 150. The line then
		// runs from x 42 to 480 at y 150, and the X spans x 20 to 32 and y 125 to 150.
		int padding = width / 50;
		int padCharBottom = width / 20;
		int padCharHorz = padCharBottom / 2;

		int padSideHorzPct = 4;
		int padSideHorz = width * padSideHorzPct / 100;
		int baseOffsetVertPct = 75;
		int baseOffsetVert = height * baseOffsetVertPct / 100;

		// draw the signature line
		int lineStartColumn = padSideHorz + padCharHorz + padding;
		int lineEndColumn = width - padSideHorz;
		int lineYPos = baseOffsetVert;
		canvas.drawLine( lineStartColumn, lineYPos, lineEndColumn, lineYPos,
				_signHerePaint );

		// draw the X mark left of the line
		int sStartX = padSideHorz;
		// Clamps the top of the X to 0 when the baseline sits higher than the mark is tall, so the
		// mark never starts above the canvas.
		int sStartY = ( baseOffsetVert ) < padCharBottom ? 0 : baseOffsetVert
				- padCharBottom;
		int hStopX = padSideHorz + padCharHorz;
		int hStopY = baseOffsetVert;
		// first stroke of the X
		canvas.drawLine( sStartX, sStartY, hStopX, hStopY, _signHerePaint );
		// second stroke of the X
		canvas.drawLine( hStopX, sStartY, sStartX, hStopY, _signHerePaint );
	}

	@Override
	protected void onClear( Canvas canvas )
	{
		DrawSignHereLine( canvas );
	}

	// -------------------------------------------------------------------------
	// Public properties
	// -------------------------------------------------------------------------

	public void setSignHereColor( int color )
	{
		_signHereColor = color;
		_signHerePaint.setColor( color );
	}

	// -------------------------------------------------------------------------
	// Private data
	// -------------------------------------------------------------------------

	private final Paint _signHerePaint = new Paint();

	private int _signHereColor = Color.RED;
}
