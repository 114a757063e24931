package com.example.bithumbtrader;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile is required for the double-checked locking in dao(), so another thread never sees a
  // partly built instance.
  private volatile TradingDao _tradingDao;

  @NonNull
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables or views to track.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Only the tables named here notify observers of changes. A new table must be added both here
    // and to clearAllTables.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "trades", "orders",
        "positions", "balance_snapshots", "daily_performance", "strategy_signals", "app_events",
        "settings", "ai_training_samples", "strategy_model_versions", "strategy_recommendations",
        "market_regime_history", "crash_events", "regime_strategy_performance",
        "regime_transitions", "strategy_promotions", "confidence_calibration", "news_events",
        "news_reactions", "news_predictions", "news_model_registry", "news_drift_events",
        "research_hypotheses", "liquidity_scan_diagnostics", "market_reentry_guards",
        "opportunity_decisions", "post_entry_trackers", "post_entry_snapshots",
        "shadow_portfolios", "shadow_trades", "missed_opportunities", "missed_opportunity_snapshots",
        "execution_quality_snapshots", "net_edge_decisions", "portfolio_risk_snapshots",
        "data_quality_events", "capital_growth_snapshots", "post_exit_trackers",
        "post_exit_snapshots", "loss_root_cause_records", "counterfactual_exit_snapshots",
        "entry_diagnostics", "scalping_execution_diagnostics", "scalping_execution_models",
        "scalping_shadow_accounts", "derivatives_snapshots", "smart_reentry_states", "smart_reentry_attempts",
        "prediction_journal", "regime_strategy_set_snapshots", "regime_accuracy_samples");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because clearing this many tables blocks.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All deletes share one transaction, so either every table is emptied or, on failure, none is.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `trades`");
      _db.execSQL("DELETE FROM `orders`");
      _db.execSQL("DELETE FROM `positions`");
      _db.execSQL("DELETE FROM `balance_snapshots`");
      _db.execSQL("DELETE FROM `daily_performance`");
      _db.execSQL("DELETE FROM `strategy_signals`");
      _db.execSQL("DELETE FROM `app_events`");
      _db.execSQL("DELETE FROM `settings`");
      _db.execSQL("DELETE FROM `ai_training_samples`");
      _db.execSQL("DELETE FROM `strategy_model_versions`");
      _db.execSQL("DELETE FROM `strategy_recommendations`");
      _db.execSQL("DELETE FROM `market_regime_history`");
      _db.execSQL("DELETE FROM `crash_events`");
      _db.execSQL("DELETE FROM `regime_strategy_performance`");
      _db.execSQL("DELETE FROM `regime_transitions`");
      _db.execSQL("DELETE FROM `strategy_promotions`");
      _db.execSQL("DELETE FROM `confidence_calibration`");
      _db.execSQL("DELETE FROM `news_events`");
      _db.execSQL("DELETE FROM `news_reactions`");
      _db.execSQL("DELETE FROM `news_predictions`");
      _db.execSQL("DELETE FROM `news_model_registry`");
      _db.execSQL("DELETE FROM `news_drift_events`");
      _db.execSQL("DELETE FROM `research_hypotheses`");
      _db.execSQL("DELETE FROM `liquidity_scan_diagnostics`");
      _db.execSQL("DELETE FROM `market_reentry_guards`");
      _db.execSQL("DELETE FROM `opportunity_decisions`");
      _db.execSQL("DELETE FROM `post_entry_trackers`");
      _db.execSQL("DELETE FROM `post_entry_snapshots`");
      _db.execSQL("DELETE FROM `shadow_portfolios`");
      _db.execSQL("DELETE FROM `shadow_trades`");
      _db.execSQL("DELETE FROM `missed_opportunities`");
      _db.execSQL("DELETE FROM `missed_opportunity_snapshots`");
      _db.execSQL("DELETE FROM `execution_quality_snapshots`");
      _db.execSQL("DELETE FROM `net_edge_decisions`");
      _db.execSQL("DELETE FROM `portfolio_risk_snapshots`");
      _db.execSQL("DELETE FROM `data_quality_events`");
      _db.execSQL("DELETE FROM `capital_growth_snapshots`");
      _db.execSQL("DELETE FROM `post_exit_trackers`");
      _db.execSQL("DELETE FROM `post_exit_snapshots`");
      _db.execSQL("DELETE FROM `loss_root_cause_records`");
      _db.execSQL("DELETE FROM `counterfactual_exit_snapshots`");
      _db.execSQL("DELETE FROM `entry_diagnostics`");
      _db.execSQL("DELETE FROM `scalping_execution_diagnostics`");
      _db.execSQL("DELETE FROM `scalping_execution_models`");
      _db.execSQL("DELETE FROM `scalping_shadow_accounts`");
      _db.execSQL("DELETE FROM `derivatives_snapshots`");
      _db.execSQL("DELETE FROM `smart_reentry_states`");
      _db.execSQL("DELETE FROM `smart_reentry_attempts`");
      _db.execSQL("DELETE FROM `prediction_journal`");
      _db.execSQL("DELETE FROM `regime_strategy_set_snapshots`");
      _db.execSQL("DELETE FROM `regime_accuracy_samples`");
      super.setTransactionSuccessful();
    } finally {
      // If setTransactionSuccessful was not reached, this rolls back every delete.
      super.endTransaction();
      // The checkpoint and VACUUM run even when a delete failed and the transaction was rolled
      // back. The checkpoint copies the write-ahead log into the main file, so VACUUM can then
      // shrink the file on disk.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction on
      // this connection is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @NonNull
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO to the type converters it needs.
    _typeConvertersMap.put(TradingDao.class, TradingDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @NonNull
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because no auto-migration specs are declared.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public TradingDao dao() {
    if (_tradingDao != null) {
      return _tradingDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because two threads can both pass the first null check, and
        // only one instance may ever be created.
        if(_tradingDao == null) {
          _tradingDao = new TradingDao_Impl(this);
        }
        return _tradingDao;
      }
    }
  }
}
