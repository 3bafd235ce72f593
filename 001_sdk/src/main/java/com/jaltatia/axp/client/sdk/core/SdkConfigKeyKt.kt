package com.jaltatia.axp.client.sdk.core
