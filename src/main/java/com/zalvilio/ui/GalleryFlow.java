/*
 * Draws a cover-flow carousel on top of Gallery. Because static transformations are on, the
 * framework asks getChildStaticTransformation for a matrix for each child. That method turns the
 * child's offset from the centre cached by onSizeChanged into a clamped Y-axis angle.
 * transformImageBitmap then builds the matrix with the shared Camera, adding a sideways shift, a
 * push into the screen and an optional lift. Flings are slowed horizontally.
 */
package com.zalvilio.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.zalvilio.utils.Constant;

public class GalleryFlow extends Gallery
{
	/**
	 * Shared by all children; save and restore around each use keep one child's translations from
	 * leaking into the next.
	 */
	private Camera mCamera; // 幻灯片

	/**
	 * Horizontal centre of the content area; it stays 0 until the first onSizeChanged.
	 */
	private int mCoveflowCenter;

	private int ZOOM = -100; // 缩放

	private int ANGLE = 50; // 转动角度

	private int mMaxRotationAngle = ANGLE;

	private int mMaxZoom = ZOOM;

	private boolean mAlphaMode = true;

	private boolean mCircleMode = false;

	public GalleryFlow(Context context)
	{
		super(context);
		mCamera = new Camera();
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mCamera = new Camera();
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mCamera = new Camera();
		setStaticTransformationsEnabled(true);
	}

	private int getCenterOfCoverflow()
	{
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view)
	{
		return view.getLeft() + view.getWidth() / 2;
	}

	private void transformImageBitmap(View child, Transformation t, int rotationAngle, int distance)
	{
		mCamera.save();
		Matrix imageMatrix = t.getMatrix();
		int imageHeight = child.getMeasuredHeight();
		int imageWidth = child.getMeasuredWidth();
		int rotation = Math.abs(rotationAngle);

		mCamera.translate(0.0f, 0.0f, 100.0f); // 进入Z轴幻灯片

		if (rotation <= mMaxRotationAngle)
		{// 在x轴方向上移动
			// Children farther from the centre are pushed deeper: with the default maxZoom of
			// -100, rotation 0 cancels the earlier +100, while rotation 50 adds 50, for 150 in
			// total.
			float zoomAmount = mMaxZoom + (rotation * 3);

			// The sideways shift grows with the square of the angle and keeps its sign, e.g. angle
			// -50 gives -25 times Constant.onedip.
			mCamera.translate((rotationAngle * rotation) * Constant.onedip / 100.0f, 0.0f, 0.0f);

			mCamera.translate(0.0f, 0.0f, zoomAmount);

			if (mCircleMode)// 圆形
			{
				// 最中间的view y轴方向上升位置较高，左右两边下降
				if (rotation < mMaxRotationAngle)
				{
					mCamera.translate(0.0f, 155.0f, 0.0f);
				}
				else
				{
					// Reached only when a child sits exactly at the clamped maximum; at 50 it
					// lifts by 130 instead of 155.
					mCamera.translate(0.0f, (255.0f - rotation * 2.5f), 0.0f);
				}
			}
		}

		mCamera.rotateY(rotationAngle);// 在Y轴上旋转

		mCamera.getMatrix(imageMatrix);
		// Moving the pivot to the image centre before and back after makes the shifts and rotation
		// act around the child's middle, not its top-left corner.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));

		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
	}

	public boolean getAlphaMode()
	{
		return mAlphaMode;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t)
	{
		final int childCenter = getCenterOfView(child);
		int childWidth = child.getWidth();
		int rotationAngle = 0;

		t.clear();// 清除以前的状态
		t.setTransformationType(Transformation.TYPE_MATRIX);

		if (childCenter == mCoveflowCenter)
		{
			transformImageBitmap(child, t, 0, childCenter);
		}
		else
		{
			// The offset is measured in child widths, times 2.5 and the maximum, with the sign
			// flipped: with max 50 and width 200, a child 40 px left of centre gives -25, and one
			// 100 px right gives 62, which is clamped to 50.
			rotationAngle = -(int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle * 2.5);
			if (Math.abs(rotationAngle) > mMaxRotationAngle)
			{
				rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
			}
			transformImageBitmap(child, t, rotationAngle, mCoveflowCenter - childCenter);
		}

		return true;
	}

	public boolean getCircleMode()
	{
		return mCircleMode;
	}

	public int getMaxRotationAngle()
	{
		return mMaxRotationAngle;
	}

	public int getMaxZoom()
	{
		return mMaxZoom;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// 减慢滑动速度
		return super.onFling(e1, e2, 0.3f * velocityX, velocityY);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Recomputed on every size change because it depends on width and padding.
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setAlphaMode(boolean isAlphaMode)
	{
		mAlphaMode = isAlphaMode;
	}

	public void setCircleMode(boolean isCircleMode)
	{
		mCircleMode = isCircleMode;
	}

	public void setMaxRotationAngle(int maxRotationAngle)
	{
		mMaxRotationAngle = maxRotationAngle;
	}

	public void setMaxZoom(int maxZoom)
	{
		mMaxZoom = maxZoom;
	}
}
