package com.example.bithumbtrader

enum class ConnectionStatus {
    DISCONNECTED,    // 미연결
    CONNECTING,      // 연결 시도 중
    CONNECTED,       // 정상 연결
    ERROR            // 오류
}
