package com.example.bithumbtrader

/**
 * Every method suspends, so callers need a coroutine; buy and sell each return one OrderEntity.
 */
interface ExecutionEngine {
    /**
     * 특정 코인을 매수 요청합니다.
     * @param market 코인 마켓 이름
     * @param krwAmount 거래할 KRW 금액
     * @param marketPrice 시장 가격
     * @param reason 매수 사유
     * @return 생성된 주문 정보 (OrderEntity)
     */
    suspend fun buy(market: String, krwAmount: Double, marketPrice: Double, reason: String): OrderEntity

    /**
     * 보유 중인 포지션을 매도 요청합니다.
     * @param position 매도할 포지션 정보
     * @param marketPrice 시장 가격
     * @param reason 매도 사유
     * @return 생성된 주문 정보 (OrderEntity)
     */
    suspend fun sell(position: PositionModel, marketPrice: Double, reason: String): OrderEntity

    /**
     * 주문 상태를 동기화합니다.
     * @return 주문 목록
     */
    suspend fun reconcile(): List<OrderEntity>
}
