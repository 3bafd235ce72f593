package com.jaltatia.axp.client.sdk.messaging
