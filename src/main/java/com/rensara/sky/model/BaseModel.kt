/*
 * Abstract base that makes every model extending it Parcelable, leaving the Parcelable methods to
 * subclasses.
 */
package com.rensara.sky.model

import android.os.Parcelable

abstract class BaseModel : Parcelable
