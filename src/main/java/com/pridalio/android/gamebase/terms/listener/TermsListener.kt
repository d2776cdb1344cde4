package com.pridalio.android.gamebase.terms.listener

/** Marks a listener of GamebaseTerms; it is told through the sub-interfaces it implements. */
interface TermsListener
