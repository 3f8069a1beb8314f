package com.lemon.faceu.common.events.auth

enum class AuthStatus {
    LOGIN_SUCCESS,
    OFFLINE
}
