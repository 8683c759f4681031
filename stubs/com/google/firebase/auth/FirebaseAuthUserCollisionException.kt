// Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException (Firebase Auth SDK, not
// served here): raised when a credential already belongs to another user.
package com.google.firebase.auth

class FirebaseAuthUserCollisionException(message: String) : Exception(message)
