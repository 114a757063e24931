/*
 * Orders shadow portfolios by strategy, keeping input order among equal strategies.
 */
package com.example.bithumbtrader

private fun sortShadowPortfoliosByStrategy(portfolios: List<ShadowPortfolioEntity>): List<ShadowPortfolioEntity> =
    portfolios.sortedBy { it.strategy }
