/*
 * Lets the user move the view with one finger and resize it with a two-finger pinch by changing
 * its frame directly. onTouchEvent chooses a mode from each action: a first finger down starts a
 * drag and stores the touch point, and a second finger down starts a zoom and stores the pinch
 * distance. Move events then shift or scale the frame from those stored values, and lifting any
 * finger clears the mode.
 */
package com.example.android_cmdailynews.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import kotlin.math.abs
import kotlin.math.sqrt

class ScalableImageView : ImageView {

    companion object {
        const val TAG = "TAG_ScalableImageView"
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    enum class OperationMode {
        DRAG,
        ZOOM,
        NONE
    }

    private var originalX: Float = 0f
    private var originalY: Float = 0f
    private var originalDistance: Double = 0.0
    private var operationMode: OperationMode = OperationMode.NONE
    private val minZoomPointerDistance: Double = 5.0

    /**
     * Every event is consumed by returning true, including a null one that matches no branch, so
     * the view keeps receiving the rest of the gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        performClick()
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                operationMode = OperationMode.DRAG
                touchDown(event)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                operationMode = OperationMode.ZOOM
                touchZoomDown(event)
            }
            MotionEvent.ACTION_MOVE -> {
                Logger.d(TAG, operationMode.name)
                // Touch coordinates are relative to the view, and a drag shifts the view by this
                // delta, so the finger lands back near originalX/originalY and the anchor needs no
                // update.
                val xMove = event.x - originalX
                val yMove = event.y - originalY
                when (operationMode) {
                    OperationMode.ZOOM -> {
                        val distance = getDistanceOfPointers(event)
                        // Changes of 5 px or less are ignored as finger jitter. The baseline moves
                        // only with a scale step, so a slow pinch adds up until it passes 5 px.
                        if (abs(distance - originalDistance) > minZoomPointerDistance) {
                            scaleImage(distance)
                            originalDistance = distance
                        }
                    }
                    OperationMode.DRAG -> {
                        left += xMove.toInt()
                        top += yMove.toInt()
                        right += xMove.toInt()
                        bottom += yMove.toInt()
                    }
                    OperationMode.NONE -> {}
                }
            }
            // Lifting any finger ends both drag and zoom, and a finger still down does nothing
            // until the next down event.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP -> {
                Logger.d(TAG, "ACTION_UP")
                operationMode = OperationMode.NONE
            }
        }
        return true
    }

    private fun touchDown(event: MotionEvent) {
        originalX = event.x
        originalY = event.y
    }

    private fun touchZoomDown(event: MotionEvent) {
        originalDistance = getDistanceOfPointers(event)
    }

    private fun getDistanceOfPointers(event: MotionEvent): Double {
        val xPosition = event.getX(0) - event.getX(1)
        val yPosition = event.getY(0) - event.getY(1)
        // Gives the straight-line distance between pointers 0 and 1, so a 30 px by 40 px offset
        // gives 50.
        return sqrt((xPosition * xPosition + yPosition * yPosition).toDouble())
    }

    private fun scaleImage(distance: Double) {
        // Grow or shrink the frame evenly on all sides around its center
        val scale: Double = distance / originalDistance
        // With a width of 200 and a scale of 1.1 the margin is 10, so left drops by 10 and right
        // rises by 10 for a width of 220. A scale below 1 gives a negative margin, which shrinks
        // the frame.
        val xMargin: Double = width * (scale - 1) / 2
        val yMargin: Double = height * (scale - 1) / 2

        left -= xMargin.toInt()
        top -= yMargin.toInt()
        right += xMargin.toInt()
        bottom += yMargin.toInt()
        setFrame(left, top, right, bottom)
    }


}
