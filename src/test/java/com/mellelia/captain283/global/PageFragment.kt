package com.mellelia.captain283.global

import androidx.fragment.app.Fragment

/** A screen of the app shown as a fragment; the SDK tracks fragments of the app's own package. */
class PageFragment : Fragment()
