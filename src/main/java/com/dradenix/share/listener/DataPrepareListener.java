package com.dradenix.share.listener;

public interface DataPrepareListener {
}
